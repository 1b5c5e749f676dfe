/*
 * Runs one network probe that fetches a byte range of an HTTP or HTTPS URL with GET or POST,
 * hashes the bytes it receives with MD5, and records timings, addresses and response details in a
 * report map. The constructor creates every report key with an empty value. checkParamValid then
 * copies the request parameters into fields, so it must run before executeTask, which otherwise
 * sees the empty and zero defaults. executeTask applies config, whitelist and range checks, then
 * calls getPartRange or postPartRange. Those helpers write their measurements straight into the
 * shared result map and set the inherited errorCode on failure, and executeTask reads both to
 * decide whether to hash.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBoceTask extends TNetCommandTask {

  /**
   * These fields hold the validated parameters and keep their empty defaults until checkParamValid
   * assigns them.
   */
  private String methodParam = "";
  private String md5Param = "";
  private String urlParam = "";
  private String headInfoParam = "";
  private String extraInfoParam = "";
  private String srcFileTotalParam = "";
  private String srcNwsInfoParam = "";
  private String sensitiveInfoParam = "";
  /**
   * Range bounds are inclusive byte offsets, and checkParamValid accepts each one only within
   * 0..1000000.
   */
  private int rangeStartParam = 0;
  private int rangeEndParam = 0;

  /** constructor.
   * @param name taskname
   * @param taskId taskid
   * @param type task type
   * @param params task params
   * @param taskScene task scene
   */
  public HttpBoceTask(String name, long taskId, String type, HashMap<String,String> params, String taskScene) {
    this.name = name;
    this.taskScene = taskScene;
    this.taskID = taskId;
    this.type = type;
    // The params are copied into a fresh map, so the defaults that checkParamValid adds for
    // optional keys change only this task's copy.
    this.data = new HashMap<>();
    this.data.putAll(params);
    // Every report key is created up front with an empty value, so the report has the full key set
    // even when the task stops early. event_id gets a new UUID for each task instance.
    result = new HashMap<>();
    result.put("taskScene", taskScene);
    result.put("taskid", String.valueOf(taskId));
    result.put("event_id", CosSigUtil.getUUID());
    result.put("event_type", name);
    result.put("client_addr","");
    result.put("network_type", "");
    result.put("server_addr", "");
    result.put("local_dns", "");
    result.put("domain_url", "");
    result.put("file_range", "");
    result.put("method", "");
    result.put("src_md5", "");
    result.put("src_filesize", "");
    result.put("src_filetotal", "");
    result.put("src_nwsinfo", "");

    result.put("dst_md5", "");
    result.put("dst_filesize", "");
    result.put("dst_location", "");
    result.put("dst_filetotal", "");
    result.put("dst_nwsinfo", "");

    result.put("dns_resolve_time", "");
    result.put("connect_time", "");
    result.put("download_time", "");

    result.put("dst_httpcode", "");

    result.put("event_code", "");
    result.put("event_total_time", "");
  }

  /**
   * Skips keys whose value is JSON null. On malformed input, including an empty string, the
   * exception is logged and the headers parsed so far are returned, possibly none.
   */
  private HashMap<String, String> generateHeaderMap(String json) {
    HashMap<String, String> header = new HashMap<>();
    try {
      JSONObject obj = new JSONObject(json);
      Iterator<String> iterator = obj.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (!obj.isNull(key)) {
          header.put(key, obj.getString(key));
        }
      }
    } catch (JSONException e) {
      LogUtil.e("TGPATask_Task", e.toString());
    }
    return header;
  }

  private byte[] getPartRange(String urlStr, int start, int end, HashMap<String, String> reqHead) {
    InputStream bis = null;
    // The range is inclusive, so start 0 and end 1023 gives 1024 bytes. The buffer is capped at
    // 1000000 and starts zero-filled, so a short read leaves trailing zeros that are still hashed.
    int len = end - start + 1;
    byte[] returnBytes = new byte[len > 1000000 ? 1000000 : len];
    try {
      URL url = new URL(urlStr);
      // DNS time is measured with a separate lookup made before the connection opens.
      long start_t = System.currentTimeMillis();
      InetAddress address;
      address = InetAddress.getByName(url.getHost());
      LogUtil.v("TGPATask_Task", address.toString());
      result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - start_t));
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // GET allows 1s to connect and 3s per read.
      conn.setConnectTimeout(1000);
      conn.setReadTimeout(3000);
      Iterator<String> iter = reqHead.keySet().iterator();

      while (iter.hasNext()) {
        String key = iter.next();
        conn.setRequestProperty(key, reqHead.get(key));
      }
      // setRequestProperty replaces an existing value, so this Range wins over any Range supplied
      // in headInfo.
      conn.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", start, end));
      address = InetAddress.getByName(conn.getURL().getHost());
      result.put("server_addr", address.getHostAddress());
      // A colon in the resolved address marks IPv6, so the client address is taken from the
      // matching local family.
      if (address.getHostAddress().contains(":")) {
        result.put("client_addr", TransceiverManager.getInstance().localIp6);
      } else {
        result.put("client_addr", TransceiverManager.getInstance().localIp4);
      }
      long start_c = System.currentTimeMillis();
      conn.connect();
      result.put("connect_time", String.valueOf(System.currentTimeMillis() - start_c));
      long start_d = System.currentTimeMillis();
      LogUtil.v("TGPATask_Task", String.valueOf(start_d));
      // Reading the first response header sends the request and waits for the reply, so
      // download_time includes that wait. The content length is -1 when the server gives none.
      int length = conn.getContentLength();
      result.put("dst_filesize", String.valueOf(length));
      result.put("dst_location", conn.getURL().toExternalForm());
      result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));
      if (conn.getHeaderFields().containsKey("content-range")) {
        // Keeps the raw Content-Range value, which carries the total size when the server reports
        // it.
        result.put("dst_filetotal", String.valueOf(conn.getHeaderField("content-range")));
      }
      if (conn.getHeaderFields().containsKey("x-nws-log-uuid")) {
        result.put("dst_nwsinfo", String.valueOf(conn.getHeaderField("x-nws-log-uuid")));
      }
      // getInputStream throws for error statuses, which ends up in the catch with the HTTP code
      // already recorded.
      bis = new BufferedInputStream(conn.getInputStream());
      int readBytes = 0;
      int n;
      // Reads until the buffer is full or the stream ends. A body longer than the buffer is cut
      // off at its length.
      while (readBytes < returnBytes.length && (n = bis.read(returnBytes, readBytes, returnBytes.length - readBytes)) > 0) {
        readBytes += n;
      }
      LogUtil.v("TGPATask_Task", String.valueOf(readBytes));
      result.put("download_time", String.valueOf(System.currentTimeMillis() - start_d));
      bis.close();
    } catch (Exception e) {
      LogUtil.e("TGPATask_Task", e.toString());
      // Any failure from URL parsing to reading lands here. The array is still returned, and
      // dst_httpcode keeps whatever it held; the caller hashes only when no error was set.
      errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
      } catch (Exception closeError) {
        closeError.printStackTrace();
      }
    }

    return returnBytes;
  }

  /**
   * Works like getPartRange but sends paramBody as a POST body. It records no Content-Range or
   * x-nws-log-uuid header and leaves client_addr unchanged.
   */
  private byte[] postPartRange(String urlStr, int start, int end, HashMap<String, String> reqHead, String paramBody) {
    InputStream bis = null;
    int len = end - start + 1;
    byte[] returnBytes = new byte[len > 1000000 ? 1000000 : len];
    try {
      URL url = new URL(urlStr);
      long start_t = System.currentTimeMillis();
      InetAddress address;
      address = InetAddress.getByName(url.getHost());
      LogUtil.v("TGPATask_Task", address.toString());
      result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - start_t));
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(1000);
      // POST allows 1s to connect and 1s per read.
      conn.setReadTimeout(1000);
      Iterator<String> iter = reqHead.keySet().iterator();

      while (iter.hasNext()) {
        String key = iter.next();
        conn.setRequestProperty(key, reqHead.get(key));
      }
      conn.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", start, end));
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      long start_c = System.currentTimeMillis();
      conn.connect();
      result.put("connect_time", String.valueOf(System.currentTimeMillis() - start_c));
      long start_d = System.currentTimeMillis();
      LogUtil.v("TGPATask_Task", String.valueOf(start_d));
      DataOutputStream out = new DataOutputStream(conn.getOutputStream());
      // The body is encoded with the platform default charset.
      out.write(paramBody.getBytes());
      out.flush();
      out.close();
      // The response is read only after the body has been written and the stream closed.
      int length = conn.getContentLength();
      result.put("dst_filesize", String.valueOf(length));
      result.put("dst_location", conn.getURL().toExternalForm());
      result.put("dst_httpcode", String.valueOf(conn.getResponseCode()));
      bis = new BufferedInputStream(conn.getInputStream());
      int readBytes = 0;
      int n;
      while (readBytes < returnBytes.length && (n = bis.read(returnBytes, readBytes, returnBytes.length - readBytes)) > 0) {
        readBytes += n;
      }
      LogUtil.v("TGPATask_Task", String.valueOf(readBytes));
      bis.close();
      result.put("download_time", String.valueOf(System.currentTimeMillis() - start_d));
      // server_addr is set only on success and holds a host name, where GET stores a numeric
      // address.
      address = InetAddress.getByName(conn.getURL().getHost());
      result.put("server_addr", address.getHostName());
    } catch (Exception e) {
      LogUtil.e("TGPATask_Task", e.toString());
      errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
      } catch (Exception closeError) {
        closeError.printStackTrace();
      }
    }
    return returnBytes;
  }

  @Override
  public boolean checkParamValid() {
    if (data == null) {
      return false;
    }
    if (!data.containsKey("type")) {
      return false;
    }
    if (data.containsKey("method") && data.get("method") != null && data.get("method").length() >= 2) {
      methodParam = data.get("method");
    } else {
      return false;
    }
    if (data.containsKey("md5") && data.get("md5") != null && data.get("md5").length() == 32) {
      md5Param = data.get("md5");
    } else {
      return false;
    }
    if (data.containsKey("url") && data.get("url") != null && data.get("url").length() >= 1
        && (data.get("url").toLowerCase().startsWith("http://") || data.get("url").toLowerCase().startsWith("https://"))) {
      urlParam = data.get("url");
    } else {
      return false;
    }
    try {
      // A missing key passes null to parseInt, which throws NumberFormatException and is caught as
      // invalid.
      int rangeStart = Integer.parseInt(data.get("rangeStart"));
      if (rangeStart <= 1000000 && rangeStart >= 0) {
        rangeStartParam = rangeStart;
      } else {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    try {
      int rangeEnd = Integer.parseInt(data.get("rangeEnd"));
      // rangeEnd below rangeStart passes here; executeTask rejects it.
      if (rangeEnd <= 1000000 && rangeEnd >= 0) {
        rangeEndParam = rangeEnd;
      } else {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    if (data.containsKey("headInfo")) {
      headInfoParam = data.get("headInfo");
    } else {
      return false;
    }
    if (data.containsKey("extraInfo")) {
      extraInfoParam = data.get("extraInfo");
    } else {
      // Missing optional keys are stored back into data as empty strings before the field is read.
      data.put("extraInfo", "");
      extraInfoParam = data.get("extraInfo");
    }
    if (data.containsKey("srcFileTotal")) {
      srcFileTotalParam = data.get("srcFileTotal");
    } else {
      data.put("srcFileTotal", "");
      srcFileTotalParam = data.get("srcFileTotal");
    }
    if (data.containsKey("srcNwsInfo")) {
      srcNwsInfoParam = data.get("srcNwsInfo");
    } else {
      data.put("srcNwsInfo", "");
      srcNwsInfoParam = data.get("srcNwsInfo");
    }
    // The null check matters because executeTask calls split on this value.
    if (data.containsKey("sensitiveInfo") && data.get("sensitiveInfo") != null) {
      sensitiveInfoParam = data.get("sensitiveInfo");
    } else {
      data.put("sensitiveInfo", "");
      sensitiveInfoParam = data.get("sensitiveInfo");
    }
    return true;
  }

  @Override
  public void executeTask() {
    long start = System.currentTimeMillis();
    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
        this.taskID, this.data.toString(), start));
    try {
      // Source-side fields are filled from the validated parameters, and destination fields are
      // reset before any request.
      result.put("network_type", TransceiverManager.getInstance().netaccesstype);
      result.put("server_addr", "");
      result.put("local_dns", TransceiverManager.getInstance().localDns4);
      result.put("domain_url", urlParam);
      result.put("file_range", String.format(Locale.ENGLISH, "%d-%d", rangeStartParam, rangeEndParam));
      result.put("method", methodParam);
      result.put("src_md5", md5Param);
      // Size comes from the inclusive range, so 100-199 reports 100.
      result.put("src_filesize", String.valueOf(rangeEndParam - rangeStartParam + 1));
      result.put("src_filetotal", srcFileTotalParam);
      result.put("src_nwsinfo", srcNwsInfoParam);

      result.put("dst_md5", "");
      result.put("dst_filesize", "");
      result.put("dst_location", "");
      result.put("dst_filetotal", "");
      result.put("dst_nwsinfo", "");

      // The comma-separated list is split; an empty value gives one empty element.
      result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));
      result.put("dns_resolve_time", "");
      result.put("connect_time", "");
      result.put("download_time", "");
      result.put("client_addr", TransceiverManager.getInstance().localIp4);
      if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
        LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", this.name));
        errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
      } else if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(new URL(urlParam).getHost())) {
        LogUtil.e("TGPATask_Task",
            String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
        this.status = TaskStatus.FAILED.getKey();
        errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
      } else if (rangeEndParam - rangeStartParam < 0 || rangeEndParam - rangeStartParam > 999999) {
        LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: response range error", this.taskID));
        this.status = TaskStatus.FAILED.getKey();
        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
      } else {
        HashMap<String, String> reqHead = generateHeaderMap(headInfoParam);
        // Method names match case-insensitively; anything other than get or post fails in the last
        // branch.
        if (methodParam.compareToIgnoreCase("get") == 0) {
          byte[] retGetData = this.getPartRange(urlParam, rangeStartParam, rangeEndParam, reqHead);
          String hashGet;
          // Only a 206 Partial Content reply read in full is hashed. A 200 with the whole body, or
          // a failed request or read, reports "-1".
          if (errorCode == ErrorCode.SUCCESS.getKey() && result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
            hashGet = CosSigUtil.md5(retGetData);
          } else {
            hashGet = "-1";
          }
          result.put("dst_md5", hashGet);
          result.put("network_type", TransceiverManager.getInstance().netaccesstype);
          // Status becomes DONE even if the download failed; that outcome shows only in event_code
          // and a dst_md5 of "-1".
          this.status = TaskStatus.DONE.getKey();
        } else if (methodParam.compareToIgnoreCase("post") == 0) {
          byte[] retPostData = this.postPartRange(urlParam, rangeStartParam, rangeEndParam, reqHead, extraInfoParam);
          String hashPost;
          // The POST result is hashed under the same rule as GET, needing a 206 code and no error
          // set.
          if (errorCode == ErrorCode.SUCCESS.getKey() && result.get("dst_httpcode").compareToIgnoreCase("206") == 0) {
            hashPost = CosSigUtil.md5(retPostData);
          } else {
            hashPost = "-1";
          }
          result.put("dst_md5", hashPost);
          result.put("network_type", TransceiverManager.getInstance().netaccesstype);
          this.status = TaskStatus.DONE.getKey();
        } else {
          LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Failed: unsupport method", this.taskID));
          this.status = TaskStatus.FAILED.getKey();
          errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
      }
    } catch (Exception e) {
      this.status = TaskStatus.FAILED.getKey();
      errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
      LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", this.taskID, e.toString()));
    } finally {
      LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d End! ", this.taskID));
      // Runs for every outcome, including thrown exceptions, so event_code and total time are
      // always written.
      result.put("event_code", String.valueOf(errorCode));
      long end = System.currentTimeMillis();
      result.put("event_total_time", String.valueOf(end - start));
    }
  }
}
