package app.network;

/**
 * The side a report answer belongs to: each callback of a ReportBase2 is handed the report it
 * answers (a QueryReportBase).
 */
public interface ReportListener {
}
