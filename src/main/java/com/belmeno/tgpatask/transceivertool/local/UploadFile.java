/*
 * Uploads a file owned by the app to COS storage in the background. checkParam makes sure the app
 * context is set and the filename points inside the app's own folders. exceuteLocalTask runs
 * checkParam, then hands an AsyncTask to a cached thread pool. The task sends the file's size and
 * MD5 to the configured host's getfiletoken endpoint to get COS auth codes and a COS host. It then
 * zips the file into an upload folder named by the task uuid, PUTs the zip to COS and deletes it.
 * The finally block of run builds a JSON result from resCode and retMsg, sends it to the callback
 * and files a report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {

    /**
     * Checks the rules in order and returns the error key of the first one that fails. The app
     * context must be set before isAppFile can look up folders, and a filename that is null or
     * shorter than 2 characters is rejected before any path checks.
     */
    @Override
    public int checkParam(HashMap<String, String> params) {
        if (null == TransceiverManager.getInstance().getAppContext()){
            LogUtil.e("TGPATask","please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        if (null == params.get("filename") || params.get("filename").length() < 2) {
            LogUtil.e("TGPATask","no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }else if (!isAppFile(params.get("filename"))){
            LogUtil.e("TGPATask","can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /** True when the file, with ".." and links resolved, lies in the app's data folder or its external files or cache folder. */
    private static boolean isAppFile(String filename) {
        Context context = TransceiverManager.getInstance().getAppContext();
        // getExternalFilesDir and getExternalCacheDir can return null, for example when external
        // storage is not available, so the loop below skips null entries.
        File[] dirs = {new File(context.getApplicationInfo().dataDir), context.getExternalFilesDir(null), context.getExternalCacheDir()};
        try {
            String path = new File(filename).getCanonicalPath();
            for (File dir : dirs) {
                // Adding the separator stops a sibling folder from matching by prefix: with a data
                // folder /data/x, the path /data/x2/f fails and /data/x/f passes. The folder
                // itself also fails, because only paths inside it match.
                if (dir != null && path.startsWith(dir.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be made canonical counts as not belonging to the app.
            LogUtil.e("TGPATask", e.toString());
        }
        return false;
    }

    /**
     * Validation happens here, on the caller's thread. SUCCESS only means the upload was queued;
     * the real outcome reaches the caller later through callback.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param,String uuid,VmpCallback callback) {
        int iRet = checkParam(param.param);
        if (iRet != ErrorCode.SUCCESS.getKey()) {
            return iRet;
        }

        final String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),"enq/getfiletoken");
        AsyncTask task = new AsyncTask(url, param,uuid,callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds the token server's reply. parseJson returns false if code, errmsg or the data object
     * is missing, and fields already filled before the failure keep their values.
     */
    static class FileTokenReply{
        int code = -1;
        String message = "";

        HashMap<String,String> data = new HashMap<>();

        boolean parseJson(JSONObject jsonObj){
            try {
                code = jsonObj.getInt("code");
                message = jsonObj.getString("errmsg");
                JSONObject dataObj = jsonObj.getJSONObject("data");
                Iterator<String> iterator = dataObj.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // Keys with JSON null values are left out, so data.get returns null for them,
                    // and parseResp treats that as a missing value.
                    if (!dataObj.isNull(key)){
                        data.put(key,dataObj.getString(key));
                    }
                }
                return true;
            }catch (JSONException jsonException){
                LogUtil.e("TGPATask",jsonException.toString());
            }
            return false;
        }
    }

    /**
     * parseResp sets cosAccessCode and cosUrl before the upload step reads them. resCode starts as
     * SUCCESS, and every early return sets it to an error key so the finally block reports the
     * right code.
     */
    private static class AsyncTask implements Runnable {

        private VmpCallback callback;

        private  String cosAccessCode;
        private String cosUrl;
        private String uuid;
        private String urlPath;
        private LocalTaskParam rawData;
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(String url,  LocalTaskParam param,String uuid,VmpCallback callback) {
            urlPath = url;
            rawData = param;
            this.uuid = uuid;
            this.callback = callback;
        }

        private boolean parseResp(String resp){
            if (resp == null){
                return false;
            }

            try {
                JSONObject result = new JSONObject(resp);

                FileTokenReply fileTokenReply = new FileTokenReply();
                boolean bRet = fileTokenReply.parseJson(result);
                if (!bRet){
                    return false;
                }
                if (fileTokenReply.code != 0){
                    return false;
                }

                cosAccessCode = fileTokenReply.data.get("authCodes");
                cosUrl = fileTokenReply.data.get("cosHost");
                if (null == cosAccessCode || cosAccessCode.length() < 2 ){
                    return false;
                }
                if (null == cosUrl || cosUrl.length() < 2){
                    return false;
                }
                cosUrl = String.format("https://%s",cosUrl);

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void run() {

            int iRet;
            JSONObject notifyJson = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject taskResult = new JSONObject();
            long startTime = System.currentTimeMillis();
            String retMsg = "";

            try {

                // checkParam only validated the path. Whether the file exists is checked here, at
                // the time the task runs.
                String srcFile = rawData.param.get("filename");
                if (!FileUtil.checkFileExsits(srcFile)) {
                    LogUtil.e("TGPATask","src file is not existed");
                    iRet = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    resCode = iRet;
                    retMsg = "src file is not existed";
                    return;
                }

                // A copy is used so that filesize and md5 are not added to rawData.param, which
                // the finally block reports as the task's original parameters.
                HashMap<String, String> tempMap = new HashMap<>(rawData.param);
                long fileSize = FileUtil.getFileSize(srcFile);
                tempMap.put("filesize", String.valueOf(fileSize));
                String md5Str = CosSigUtil.getFileMD5(srcFile);
                tempMap.put("md5",md5Str);
                TransceiverManager.getInstance().refreshNetworkInfo();
                String requestData = new CustomPipeReq(tempMap).generatePostParam();
                if (requestData == null) {
                    LogUtil.e("TGPATask","generate requestData failed");
                    iRet = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    resCode = iRet;
                    retMsg = "generate requestData failed";
                    return;
                }
                LogUtil.i("TGPATask", String.format("request remote server Data:%s", requestData));
                //利用httpUtil发送http请求
                HttpUtil httpUtil = new HttpUtil();
                // The token request uses a 1000 ms connect timeout and a 3000 ms read timeout. The
                // COS upload below uses 3000 ms for both.
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                String respStr = httpUtil.post(urlPath, requestData);
                if (respStr == null) {
                    LogUtil.e("TGPATask","remote server response:null");
                    iRet = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    resCode = iRet;
                    retMsg = "no response from remote svr";
                    return;
                }
                // the response carries the COS auth codes, so only its length is logged
                LogUtil.i("TGPATask", String.format("remote server response length:%d", respStr.length()));
                boolean bRet = parseResp(respStr);
                if (!bRet){
                    LogUtil.e("TGPATask","remote server invalid response");
                    iRet = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    resCode = iRet;
                    retMsg = "invalid response";
                    return;
                }

                // The zip goes under the app's external files folder in ENQSDK/upload, and that
                // folder is created if it does not exist.
                String zipDir = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),"ENQSDK/upload");
                bRet = FileUtil.createDirs(zipDir);
                if (!bRet){
                    LogUtil.e("TGPATask","create dir failed");
                    iRet = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    resCode = iRet;
                    retMsg = "create dir failed";
                    return;
                }

                // The zip is named by uuid. If a zip with that name already exists, the task fails
                // rather than overwrite a file that another run with the same uuid may be using.
                String zipFile = String.format("%s/uploadFile_%s.zip",zipDir,uuid);
                bRet = FileUtil.checkFileExsits(zipFile);
                if (bRet){
                    LogUtil.e("TGPATask","zipfile has been existed");
                    iRet = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    resCode = iRet;
                    retMsg = "zipfile has been existed";
                    return;
                }

                bRet = FileUtil.compress(srcFile,zipFile);
                if (!bRet){
                    LogUtil.e("TGPATask","compress failed");
                    iRet = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    resCode = iRet;
                    retMsg = "compress failed";
                    return;
                }

                httpUtil = new HttpUtil();
                httpUtil.setmReadTimeout(3000);
                httpUtil.setmConnectTimeout(3000);
                int responseCode = httpUtil.putFile(cosUrl,cosAccessCode,zipFile);
                // The zip is deleted as soon as putFile returns, whatever the response code.
                FileUtil.deleteFile(zipFile);

                // A response code of 0 means COS gave no response, and 200 means success. Any
                // other code is reported as an auth failure, for example 403 maps to
                // ERROR_AUTH_COS.
                if (responseCode == 0) {
                    retMsg = "cosServer resp is null";
                    LogUtil.d("TGPATask", retMsg);
                    iRet = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                } else if (responseCode == 200) {
                    //上传成功
                    LogUtil.d("TGPATask", "uplod file to cos, ok");
                    retMsg = "";
                    iRet = ErrorCode.SUCCESS.getKey();
                } else {
                    //上传失败
                    retMsg = "cosServer response: auth fail";
                    LogUtil.e("TGPATask",retMsg);
                    iRet = ErrorCode.ERROR_AUTH_COS.getKey();
                }

                resCode = iRet;
            }catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                retMsg = e.toString();

                LogUtil.e("TGPATask",String.format("Exception:%s",e.toString()));
            }finally {
                // This block also runs after each early return above, which is why every failure
                // path sets resCode and retMsg before it returns.
                try {
                    // taskResult stores the code as a string, while localTaskApi.code stores it as
                    // an int. The callback receives both.
                    taskResult.put("result", String.valueOf(resCode));
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", retMsg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", taskResult);
                    localTaskApi.put("cmd",rawData.cmd);
                    notifyJson.put("localTaskApi", localTaskApi);
                    // The callback is optional. When it is null, the report below is still sent.
                    if (callback != null) {
                        callback.notifySystemInfo(notifyJson.toString());
                    }
                    long endTime = System.currentTimeMillis();

                    HashMap<String, String> report = new HashMap<>();

                    report.put("type",rawData.type);
                    report.put("cmd",rawData.cmd);
                    report.put("name",rawData.name);
                    report.put("param",LocalTaskParam.generateJsonStr(rawData));
                    report.put("taskUuid",uuid);
                    report.put("invokeCode","");
                    report.put("executeCode",String.valueOf(resCode));
                    // Elapsed milliseconds from the start of run, which covers the token request,
                    // compression and upload.
                    report.put("executeTime",String.valueOf(endTime - startTime));
                    report.put("executeResult",taskResult.toString());

                    ReportBase.report("localTaskApi",report);

                }catch (Exception e){
                    // Errors while building or sending the notification and report are logged here
                    // and not rethrown, so the pool thread ends normally.
                    LogUtil.e("TGPATask",String.format("Exception:%s",e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
