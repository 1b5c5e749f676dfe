/*
 * Checks a local task's parameters, then posts them in the background to a fixed endpoint on the
 * configured host. exceuteLocalTask runs checkParam, builds the URL and hands an AsyncTask to the
 * cached thread pool, so the HTTP outcome arrives later through the callback rather than the
 * return value. AsyncTask builds the request body, posts it with short timeouts, and then in its
 * finally block builds a JSON result for the callback and a flat map for ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {

    private static final String TAG = "TGPATask";


    /**
     * Returns an ErrorCode key: the init error until TransceiverManager has an app context, then
     * the param error when cmdId is absent, null or shorter than two characters (for example "7"
     * fails, "07" passes).
     */
    @Override
    public int checkParam(HashMap<String, String> param) {

        //0.check init result.
        if (TransceiverManager.getInstance().getAppContext() ==null){
            LogUtil.e(TAG,"please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        //1.check params: cmdId must be present with length >= 2
        if (param.get("cmdId") ==null ||!param.containsKey("cmdId") ||
                param.get("cmdId").length()<2){
            LogUtil.e(TAG,"no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return  ErrorCode.SUCCESS.getKey();
    }

    /**
     * A success return only means the parameters passed and the request was queued; the request's
     * own result goes to customPipeCallback, which may be null.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String uuid, VmpCallback customPipeCallback) {

        //check param
        int checkResult = checkParam(localTaskParam.param);
        if (checkResult != ErrorCode.SUCCESS.getKey()){
            return checkResult;
        }

        //Req
        String path = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/custompipe");

        AsyncTask asyncTask = new AsyncTask(path, localTaskParam, uuid, customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        return ErrorCode.SUCCESS.getKey();
    }

    //异步任务
    private static class AsyncTask implements Runnable{

        /**
         * Captured at construction and read on the pool thread.
         */
        String urlPath;
        LocalTaskParam rawData;
        VmpCallback customPipeCallback;
        String uuid;

        AsyncTask(String path, LocalTaskParam localTaskParam, String uuid, VmpCallback customPipeCallback){
            this.urlPath = path;
            this.rawData = localTaskParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            long executeTime;

            JSONObject notifyRslt = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject data = new JSONObject();

            // Starts as success with an empty message; each failure branch overwrites both, and
            // the finally block reports whatever was set last.
            int code = ErrorCode.SUCCESS.getKey();
            String msg = "";

            // Taken before the network refresh, so executeTime includes that refresh, the post and
            // the callback.
            long startTime = System.currentTimeMillis();
            try{
                //update the latest network-type
                TransceiverManager.getInstance().refreshNetworkInfo();

                CustomPipeReq customPipeReq = new CustomPipeReq(rawData.param);
                String reqData = customPipeReq.generatePostParam();

                // A null body skips the HTTP call, leaving data as an empty object.
                if (reqData == null){
                    LogUtil.e(TAG,"generate requestData failed");
                    code = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                }else {
                    HttpUtil httpUtil = new HttpUtil();
                    //connect timeout : 1s , read-timeout : 3s
                    httpUtil.setmConnectTimeout(1*1000);
                    httpUtil.setmReadTimeout(3*1000);

                    String response = httpUtil.post(urlPath, reqData);
                    // A null response counts as a failure, but "result" is still set to an empty
                    // string so the data shape matches the success case.
                    if (response == null){
                        code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        msg = "no response from remote svr";
                        LogUtil.i(TAG,"response:null");
                        data.put("result","");
                    }else {
                        data.put("result",response);
                        LogUtil.i(TAG,String.format("response:%s", response));
                    }
                }
            }catch (Exception e){
                // Covers exceptions from the network refresh, request building, the post and the
                // JSON puts; data keeps any fields already put.
                code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(TAG,String.format("Exception:%s", e.toString()));
            }finally {

                // The finally block runs after the success path, the failure path and any
                // exception. Its own try catches JSON or report errors so they are only logged and
                // do not leave run().
                try{
                    localTaskApi.put("code", code);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data",data);
                    localTaskApi.put("cmd", rawData.cmd);
                    notifyRslt.put("localTaskApi", localTaskApi);

                    // The callback is optional; the report below is still sent without it.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(notifyRslt.toString());
                    }

                    executeTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    // Sent as an empty string, and executeCode carries the task's result code.
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(code));
                    reportData.put("executeTime", String.valueOf(executeTime));
                    reportData.put("executeResult", data.toString());

                    ReportBase.report("localTaskApi", reportData);

                }catch (Exception e){
                    LogUtil.e(TAG,String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
