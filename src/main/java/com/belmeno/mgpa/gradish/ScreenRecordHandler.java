/*
 * Relays screen-record commands between the game and pandoraProvider, a PandoraConfig taken from
 * cloud config. The game's JSON enters handleCommand, which dispatches on param.action. start and
 * end forward the provider's start or stop content, isRecording answers from recordState, and
 * PandoraToTGPA carries a reply whose type selects sendStartResult or sendStopResult. Every
 * outgoing message has cmd screenrecord and leaves through sendToGame. init must run while the
 * screenRecordEnabled switch is on, before commands arrive, because pandoraProvider is assigned
 * only there.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordHandler {

    private static PandoraConfig pandoraProvider;

    private static final int RECORD_INIT = 0;
    private static final int SEND_PANDORA_START = 1;
    private static final int FC_START_SUCCESS = 2;
    private static final int SEND_PANDORA_STOP = 3;
    private static final int PANDORA_SAVE = 4;
    /**
     * Goes from RECORD_INIT to SEND_PANDORA_START on start. The start result then sets
     * FC_START_SUCCESS or returns it to RECORD_INIT. It becomes SEND_PANDORA_STOP on end, and
     * PANDORA_SAVE on the stop result or on key registration. Only sendRecordingStatus reads it.
     */
    private static int recordState = RECORD_INIT;


    public static void init() {
        // With the switch off nothing is set here, and handleCommand also returns early, so no
        // message is ever sent.
        if (CloudConfigSections.getInstance().switchConfig.screenRecordEnabled) {
            pandoraProvider = CloudConfigSections.getInstance().funcConfig.pandoraConfig;
            registerPandoraCallbackKeys();
        }
    }

    private static void registerPandoraCallbackKeys() {
        try {
            List<String> callbackKeys = pandoraProvider.getCallbackKeys();
            // A null or empty key list sends nothing and leaves recordState unchanged. Example:
            // keys a and b are sent as param.keys = ["a","b"].
            if (callbackKeys == null || callbackKeys.isEmpty()) {
                return;
            }

            JSONObject sendObject = new JSONObject();
            sendObject.put("code", "0");
            sendObject.put("msg", "Register pandora callback keys.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "registerPandoraCallbackKey");
            paramObject.put("keys", new JSONArray(callbackKeys));
            sendObject.put("param", paramObject);

            sendObject.put("cmd", "screenrecord");
            recordState = PANDORA_SAVE;

            sendToGame(sendObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles the game's end action. getStopContent is forwarded unchanged, and the state stays
     * SEND_PANDORA_STOP until a stop result arrives.
     */
    private static void sendContentToPandora() {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("code", "0");
            sendObject.put("msg", "pass content to pandora.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "TGPAToPandora");
            paramObject.put("content", pandoraProvider.getStopContent());

            sendObject.put("param", paramObject);
            sendObject.put("cmd", "screenrecord");

            recordState = SEND_PANDORA_STOP;

            sendToGame(sendObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 回复当前是否在录屏
     */
    private static void sendRecordingStatus() {
        try {
            JSONObject sendObject = new JSONObject();

            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "isRecording");
            // True only in FC_START_SUCCESS. Example: after start is forwarded but before its
            // result arrives, the state is SEND_PANDORA_START, so the game is told false.
            paramObject.put("isRecording", recordState == FC_START_SUCCESS);

            sendObject.put("data", dataObject);
            sendObject.put("code", "0");
            sendObject.put("param", paramObject);
            sendObject.put("cmd", "screenrecord");

            sendToGame(sendObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles start by forwarding getStartContent. Recording is reported only after
     * sendStartResult sees code 0.
     */
    private static void sendPandoraStartContent() {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("code", "0");
            sendObject.put("msg", "pass content to pandora.");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "TGPAToPandora");
            paramObject.put("content", pandoraProvider.getStartContent());

            sendObject.put("param", paramObject);
            sendObject.put("cmd", "screenrecord");

            recordState = SEND_PANDORA_START;

            sendToGame(sendObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 游戏过来的是json
     */
    public static void handleCommand(String commandJson) {
        LogUtil.d("MGPA_RecordScreen", "[handle]: " + commandJson);

        if (!CloudConfigSections.getInstance().switchConfig.screenRecordEnabled) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(commandJson);
            // getJSONObject and getString throw JSONException when param or action is missing;
            // that exception is logged and nothing is sent. An action outside the four cases is
            // ignored.
            JSONObject paramJson = jsonObject.getJSONObject("param");

            switch (paramJson.getString("action")) {
                case "start":
                    sendPandoraStartContent();
                    break;
                case "end":
                    sendContentToPandora();
                    break;
                case "isRecording":
                    sendRecordingStatus();
                    break;
                case "PandoraToTGPA":
                    // The content value is itself a JSON string and is parsed again in
                    // parsePandoraMessage.
                    parsePandoraMessage(paramJson.getString("content"));
                    break;
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the input parses and its top-level cmd equals screenrecord. optString
     * gives an empty string for a missing cmd, and input that does not parse is logged and gives
     * false.
     */
    public static boolean isScreenRecordCommand(String commandJson) {
        try {
            JSONObject jsonObject = new JSONObject(commandJson);
            if ("screenrecord".equals(jsonObject.optString("cmd"))) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 以下是SDK内部处理的代码
     *
     */

    private static void parsePandoraMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String pandoraKey = jsonObject.getString("type");
            if ("PandoraStartRecorderResult".equals(pandoraKey)) {
                // A start result passes only its inner content code. A stop result passes the
                // whole message, because sendStopResult also needs its videoinfo.
                sendStartResult(jsonObject.getString("content"));
            } else if ("PandoraStopRecorderResult".equals(pandoraKey)) {
                sendStopResult(msg);
            } else {
                LogUtil.d("MGPA_RecordScreen", "[parsePandoraJson]: unkonwn key: " + msg);
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * code=0录屏成功
     */
    private static void sendStartResult(String content) {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("code", content);

            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "start");

            // Example: content 0 gives code 0, the success text and FC_START_SUCCESS. Any other
            // string, such as 1, gives the failure text and resets the state to RECORD_INIT.
            // data.result is 0 in both cases.
            if (content.equals("0")) {
                sendObject.put("msg", "start screen record success.");
                recordState = FC_START_SUCCESS;
            } else {
                sendObject.put("msg", "start screen record fail.");
                recordState = RECORD_INIT;
            }

            sendObject.put("data", dataObject);
            sendObject.put("param", paramObject);
            sendObject.put("cmd", "screenrecord");

            sendToGame(sendObject);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 录屏stop结果
     */
    private static void sendStopResult(String content) {
        try {
            // msg对应的pandora json
            JSONObject pandoraJson = new JSONObject(content);
            String pandoraContent = pandoraJson.optString("content");

            // videoinfo holds JSON as a string and is parsed a second time. A missing videoinfo or
            // localVideoPath throws, so nothing is sent and recordState stays as it was.
            JSONObject videoInfoJson = new JSONObject(pandoraJson.getString("videoinfo"));

            String videoPath = videoInfoJson.getString("localVideoPath");

            JSONObject sendObject = new JSONObject();

            JSONObject dataObject = new JSONObject();
            dataObject.put("result", "0");

            JSONObject paramObject = new JSONObject();
            paramObject.put("action", "end");
            paramObject.put("videoPath", videoPath);

            // A missing content gives an empty string from optString, so the message says fail and
            // code is empty.
            sendObject.put("msg", "0".equals(pandoraContent) ? "end screen record success." : "end screen record fail.");

            sendObject.put("data", dataObject);
            sendObject.put("code", pandoraContent);
            sendObject.put("param", paramObject);
            sendObject.put("cmd", "screenrecord");

            recordState = PANDORA_SAVE;

            sendToGame(sendObject);

        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wraps the payload as {"localTaskApi": object} and sends it as one RECODE_SCREEN_JSON message
     * through MessageSender.
     */
    public static void sendToGame(JSONObject object) {
        JSONObject sendObject = new JSONObject();
        try {
            sendObject.put("localTaskApi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("MGPA_RecordScreen", "[sendToGame]: " + sendObject.toString());
        MessageSender.getInstance().send(new JsonMessage(MessageType.RECODE_SCREEN_JSON, sendObject.toString()));
    }
}
