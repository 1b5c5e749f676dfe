/*
 * Handles the response to a data report. Of its four callbacks, only onFinish acts, writing a
 * "report ok" info line; errors, stops and partial data are ignored.
 */
package app.report;

import com.tencent.midas.comm.APLog;

import app.network.ReportAnswerBase;
import app.network.ReportListener;
import app.network.ReportParams;
import app.network.ReportContext;

import java.util.HashMap;

public class ReportAnswer extends ReportAnswerBase {
    public ReportAnswer(ReportParams reportParams, ReportContext reportContext, HashMap params, String logPrefix) {
        super(reportParams, reportContext, params, logPrefix);
    }

    private void logReportOk(byte[] data, ReportListener reportListener) {
        APLog.i("MidasPlugin.jar APDataReportAns", "report ok");
    }

    /**
     * A failure produces no log line and no retry here.
     */
    @Override
    public void onError(ReportListener reportListener) {

    }

    @Override
    public void onFinish(byte[] data, ReportListener reportListener) {
        logReportOk(data, reportListener);
    }

    @Override
    public void onReceive(byte[] data, int length, long total, ReportListener reportListener) {

    }

    @Override
    public void onStop(ReportListener reportListener) {

    }
}
