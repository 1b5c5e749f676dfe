package app.network;

import app.report.ReportAnswer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A report sent as a query to the report host (ReportContext): setUrls names its paths, request
 * holds its parameters, send() hands a copy of both to a ReportAnswer on the report thread.
 * Without paths, send() sends nothing.
 */
public class QueryReportBase implements ReportListener {
    private static final ExecutorService REPORT_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "report");
        thread.setDaemon(true);
        return thread;
    });

    public final ReportParams request = new ReportParams();

    public QueryReportBase() {
    }

    public void setUrls(String first, String second, String third) {
        request.urls = new String[] {first, second, third};
    }

    public void send() {
        if (request.urls.length == 0) {
            return;
        }
        final ReportParams copy = new ReportParams();
        copy.urls = request.urls.clone();
        copy.params.putAll(request.params);
        final ReportAnswer answer = new ReportAnswer(copy, ReportContext.fromSettings(),
                copy.params, "DataReport");
        REPORT_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                answer.execute(QueryReportBase.this);
            }
        });
    }
}
