package app.network;

/**
 * The side a report answer belongs to: each callback of a ReportAnswerBase is handed the report it
 * answers (a QueryReportBase).
 */
public interface ReportListener {
}
