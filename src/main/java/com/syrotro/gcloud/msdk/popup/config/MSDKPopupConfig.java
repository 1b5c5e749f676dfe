/*
 * Describes one popup read from JSON: enum-coded scene, window, content and frequency types, the
 * content uri and its expected MD5 signature, and priority, publish and validity times. parse
 * builds the object through initWithJson and returns null when the JSON is malformed or any of the
 * four enum codes is missing or unknown; toJSONObject writes the same keys back. checkLegality
 * checks content against sig, reading the stored file for rich-text and HTML popups, whose path
 * getPopupFilePath derives and confines to app-private directories. compareTo orders by priority,
 * then publish time, then scene, and clone backs the MSDKCloneable contract that MSDKModelHolder
 * relies on.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPopupConfig implements MSDKCloneable<MSDKPopupConfig>,Comparable {

    /**
     * JSON key names shared by initWithJson and toJSONObject, so an object that is written out
     * parses back the same way.
     */
    private interface PopupJsonKey {
        String POP_ID = "pop_id";
        String SCENE_TYPE = "scene_type";
        String SCENE = "scene";
        String VALID_PLATFORM = "valid_platform";
        String WINDOW_TYPE = "pop_type";
        String CONTENT_TYPE = "content_type";
        String URI = "uri";
        String SIG = "sig";
        String FREQUENCY = "pop_freq";
        String PRIORITY = "priority";
        String PUBLISH_TIME = "publish_time";
        String CHECK_URL = "check_url";
        String REPORT_URL = "report_url";
        String NATIVE_STYLE = "native_style";
        String VALID_TIME = "valid_time";
        String EXPIRE_TIME = "expire_time";
    }

    /**
     * Each enum maps a wire id to a constant; ERROR(-1) is also the default when the key is
     * missing.
     */
    public enum SceneType {
        ERROR(-1),
        DEFAULT(0),
        LAUNCH(1),
        BEFORE_PLATFORM_LOGIN(2),
        AFTER_PLATFROM_LOGIN(3),
        BEFORE_LOGIN_CALLBACK(4),
        BEFORE_AUTO_LOGIN_CALLBACK(5),
        ;

        public int id;

        SceneType(int _id) {
            this.id = _id;
        }

        /**
         * Overloads the built-in valueOf(String); an unmatched id such as 9 is logged and returns
         * ERROR instead of throwing.
         */
        public static SceneType valueOf(int _id) throws IllegalArgumentException {
            for (SceneType sceneType : values()) {
                if (sceneType.id == _id) {
                    return sceneType;
                }
            }
            MSDKPopupLog.e(String.format(
                    "SceneType.valueOf err: %d cannot match SceneType", _id));
            return SceneType.ERROR;
        }
    }

    public enum WindowType {
        ERROR(-1),
        CAN_SKIP(1),
        NO_SKIP(2),
        ;

        public int id;

        WindowType(int _id) {
            this.id = _id;
        }

        public static WindowType valueOf(int _id) throws IllegalArgumentException {
            for (WindowType windowType : values()) {
                if (windowType.id == _id) {
                    return windowType;
                }
            }
            MSDKPopupLog.e(String.format(
                    "WindowType.valueOf err: %d cannot match WindowType", _id));
            return WindowType.ERROR;
        }
    }

    public enum ContentType {
        ERROR(-1),
        RICH_TEXT(1),
        HTML(2),
        URL(3),
        PLUGIN(4),
        ;

        public int id;

        ContentType(int _id) {
            this.id = _id;
        }

        public static ContentType valueOf(int _id) throws IllegalArgumentException {
            for (ContentType contentType : values()) {
                if (contentType.id == _id) {
                    return contentType;
                }
            }
            MSDKPopupLog.e(String.format(
                    "ContentType.valueOf err: %d cannot match ContentType", _id));
            return ContentType.ERROR;
        }
    }

    public enum Frequency {
        ERROR(-1),
        ONCE(1),
        ALWAYS(2),
        CONDITION(3)

        ;

        public int id;

        Frequency(int _id) {
            this.id = _id;
        }

        public static Frequency valueOf(int _id) throws IllegalArgumentException {
            for (Frequency frequency : values()) {
                if (frequency.id == _id) {
                    return frequency;
                }
            }
            MSDKPopupLog.e(String.format(
                    "Frequency.valueOf err: %d cannot match Frequency", _id));
            return Frequency.ERROR;
        }
    }

    public int popID;
    public SceneType sceneType;
    public String scene;
    public String validPlatform;
    public WindowType windowType;
    public ContentType contentType;
    public String uri = "";
    public String sig = "";
    public Frequency frequency;
    public int priority = 0;
    public long publishTime = 0;
    public String checkUrl = "";
    public String reportUrl = "";
    public String nativeStyle = "";
    public long validTime = 0;		//开始有效时间
    public long expireTime = 0;		//过期时间之后配置失效

    //内容签名校验是否通过
    private volatile boolean isValid = false;
    /**
     * Used only by clone, which fills every field through copy.
     */
    private MSDKPopupConfig() {}

    /**
     * Logs and rethrows malformed JSON so parse(String) can turn it into null.
     */
    private MSDKPopupConfig(String jsonString) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            initWithJson(jsonObject);
        } catch (JSONException je) {
            MSDKPopupLog.e("MSDKPopupConfig.Constructor err: " + je.toString());
            throw je;
        }
    }

    private MSDKPopupConfig(JSONObject jsonObject) {
        initWithJson(jsonObject);
    }

    /**
     * Returns null when any enum field came out as ERROR, meaning its key was absent or its id
     * unknown; other fields fall back to defaults instead.
     */
    public static MSDKPopupConfig parse(JSONObject jsonObject) {
        MSDKPopupConfig instance = new MSDKPopupConfig(jsonObject);
        if (instance.sceneType == SceneType.ERROR ||
                instance.windowType == WindowType.ERROR ||
                instance.contentType == ContentType.ERROR ||
                instance.frequency == Frequency.ERROR) {
            return null;
        }
        return instance;
    }

    /**
     * Same checks as parse(JSONObject), and malformed text also yields null instead of an
     * exception.
     */
    public static MSDKPopupConfig parse(String jsonString) {
        try {
            MSDKPopupConfig instance = new MSDKPopupConfig(jsonString);
            if (instance.sceneType == SceneType.ERROR ||
                instance.windowType == WindowType.ERROR ||
                instance.contentType == ContentType.ERROR ||
                instance.frequency == Frequency.ERROR) {
                return null;
            }
            return instance;
        } catch (JSONException je) {
            MSDKPopupLog.e("MSDKPopupConfig.parse err: " + je);
            return null;
        }
    }

    public boolean checkLegality(final Context context) {
        // Reset first so a failed or skipped check leaves the config invalid; PLUGIN content
        // always stays false here.
        this.isValid = false;
        if (this.contentType == ContentType.RICH_TEXT || this.contentType == ContentType.HTML) {
            String targetFilePath = this.getPopupFilePath(context);
            final File file = new File(targetFilePath);
            if (file != null && file.exists()) {
                byte[] bytes = FileUtils.read(file);
                // An unreadable or empty file fails the check.
                if (bytes == null || bytes.length <= 0) return false;
                // The listener, if decrypt invokes it with new content, re-encrypts that content
                // and overwrites the same file.
                String targetFileString = MSDKCryptUtils.decrypt(context, bytes, new MSDKCryptUtils.OnUpdateEncryptionListener() {
                    @Override
                    public void onUpdate(byte[] newContent) {
                        String encrypts = MSDKCryptUtils.encrypt(context, newContent);
                        FileUtils.write(file.getAbsolutePath(), encrypts.getBytes());
                    }
                });
                // The signature is the MD5 of the decrypted text, and both sides are lowercased so
                // a difference in hex case does not matter.
                if (!TextUtils.isEmpty(targetFileString)) {
                    String fileMd5 = Md5.md5(targetFileString);
                    this.isValid = TextUtils.equals(this.sig.toLowerCase(), fileMd5.toLowerCase());
                }
            }
        } else if (this.contentType == ContentType.URL) {
            // For URL content the signature covers the uri string itself.
            String uriMd5 = Md5.md5(this.uri);
            this.isValid = TextUtils.equals(this.sig.toLowerCase(), uriMd5.toLowerCase());
        }
        return this.isValid;
    }

    /**
     * Copies every field, including isValid; the lookups by id return the same constants and need
     * other's four enum fields to be non-null.
     */
    public void copy(MSDKPopupConfig other) {
        popID = other.popID;
        sceneType = SceneType.valueOf(other.sceneType.id);
        scene = other.scene;
        validPlatform = other.validPlatform;
        windowType = WindowType.valueOf(other.windowType.id);
        contentType = ContentType.valueOf(other.contentType.id);
        uri = other.uri;
        sig = other.sig;
        frequency = Frequency.valueOf(other.frequency.id);
        priority = other.priority;
        publishTime = other.publishTime;
        validTime = other.validTime;
        checkUrl = other.checkUrl;
        reportUrl = other.reportUrl;
        nativeStyle = other.nativeStyle;
        expireTime = other.expireTime;
        isValid = other.isValid;
    }

    /**
     * Writes every field except isValid under the keys initWithJson reads; any exception from put
     * is logged and null is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PopupJsonKey.POP_ID, popID);
            jsonObject.put(PopupJsonKey.SCENE_TYPE, sceneType.id);
            jsonObject.put(PopupJsonKey.SCENE, scene);
            jsonObject.put(PopupJsonKey.VALID_PLATFORM, validPlatform);
            jsonObject.put(PopupJsonKey.WINDOW_TYPE, windowType.id);
            jsonObject.put(PopupJsonKey.CONTENT_TYPE, contentType.id);
            jsonObject.put(PopupJsonKey.URI, uri);
            jsonObject.put(PopupJsonKey.SIG, sig);
            jsonObject.put(PopupJsonKey.FREQUENCY, frequency.id);
            jsonObject.put(PopupJsonKey.PRIORITY, priority);
            jsonObject.put(PopupJsonKey.PUBLISH_TIME, publishTime);
            jsonObject.put(PopupJsonKey.CHECK_URL, checkUrl);
            jsonObject.put(PopupJsonKey.REPORT_URL, reportUrl);
            jsonObject.put(PopupJsonKey.NATIVE_STYLE, nativeStyle);
            jsonObject.put(PopupJsonKey.VALID_TIME, validTime);
            jsonObject.put(PopupJsonKey.EXPIRE_TIME, expireTime);
            return jsonObject;
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfig.toJsonString err: " + e.toString());
            return null;
        }
    }

    @Override
    public int compareTo(Object obj) {
        MSDKPopupConfig element = (MSDKPopupConfig)obj;
        // Higher priority sorts first: this at 5 against element at 3 gives 3 - 5 = -2, placing
        // this earlier.
        int result = element.priority - this.priority;
        if (result != 0) {
            return result;
        }
        // Ties go to the later publishTime first; the long difference is reduced to 1 or -1 to fit
        // the int result.
        long timeResult = element.publishTime - this.publishTime;
        if (timeResult != 0) {
            return timeResult > 0 ? 1: -1;
        }
        // The last tie-break is reverse scene order, applied only when both scenes are non-empty;
        // otherwise the two compare equal.
        if(!TextUtils.isEmpty(element.scene) && !TextUtils.isEmpty(this.scene)) {
            return element.scene.compareTo(this.scene);
        }
        return 0;
    }

    @Override
    public MSDKPopupConfig clone() {
        MSDKPopupConfig newObj = new MSDKPopupConfig();
        newObj.copy(this);
        return newObj;
    }

    /**
     * Gives the path of the stored content: scene 1, window 2, content 2 and sig abc give
     * <filesDir>/popup/html/MSDKPopup_1_2_2_abc.html. PLUGIN uses popup/plugin and .apk, and other
     * types return an empty string.
     */
    public String getPopupFilePath(Context context) {
        String filePath = "";
        File baseDir = null;
        if (this.contentType == ContentType.RICH_TEXT || this.contentType == ContentType.HTML) {
            baseDir = getHtmlFileDir(context);
            filePath = String.format(
                    "%s%sMSDKPopup_%d_%d_%d_%s.html",
                    baseDir.getAbsolutePath(),
                    File.separator,
                    this.sceneType.id,
                    this.windowType.id,
                    this.contentType.id,
                    this.sig
            );
        } else if (this.contentType == ContentType.PLUGIN) {
            baseDir = getPluginFileDir(context);
            filePath = String.format(
                    "%s%sMSDKPopup_%d_%d_%d_%s.apk",
                    baseDir.getAbsolutePath(),
                    File.separator,
                    this.sceneType.id,
                    this.windowType.id,
                    this.contentType.id,
                    this.sig
            );
        }
        // sig goes into the file name, so a value holding separators or '..' could resolve outside
        // the base directory; such paths return an empty string.
        if (baseDir != null && !isInsideDir(baseDir, new File(filePath))) {
            MSDKPopupLog.e("MSDKPopupConfig.getPopupFilePath err: path outside of " + baseDir.getAbsolutePath());
            return "";
        }
        return filePath;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String basePath = dir.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // Canonical paths resolve '..' and links; appending the separator stops a sibling such
            // as popup/htmlX from passing as inside popup/html. An IOException counts as outside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isValid() {
        return isValid;
    }
    static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/html");
    }

    static File getPluginFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/plugin");
    }

    /**
     * Missing keys take defaults: ERROR ids for the four enums so parse can reject them, 0 for
     * numbers and empty strings for text.
     */
    private void initWithJson(JSONObject jsonObject) {
        this.popID = JsonUtils.getInt(jsonObject, PopupJsonKey.POP_ID, 0);
        this.sceneType = SceneType.valueOf(
                JsonUtils.getInt(jsonObject, PopupJsonKey.SCENE_TYPE, SceneType.ERROR.id));
        this.scene = JsonUtils.getString(jsonObject, PopupJsonKey.SCENE, "");
        this.validPlatform = JsonUtils.getString(jsonObject, PopupJsonKey.VALID_PLATFORM, "");
        this.windowType = WindowType.valueOf(
                JsonUtils.getInt(jsonObject, PopupJsonKey.WINDOW_TYPE, WindowType.ERROR.id));
        this.contentType = ContentType.valueOf(
                JsonUtils.getInt(jsonObject, PopupJsonKey.CONTENT_TYPE, ContentType.ERROR.id));
        this.uri = JsonUtils.getString(jsonObject, PopupJsonKey.URI, "");
        this.sig = JsonUtils.getString(jsonObject, PopupJsonKey.SIG, "");
        this.frequency = Frequency.valueOf(
                JsonUtils.getInt(jsonObject, PopupJsonKey.FREQUENCY, Frequency.ERROR.id));
        this.priority = JsonUtils.getInt(jsonObject, PopupJsonKey.PRIORITY, 0);
        this.publishTime = JsonUtils.getLong(jsonObject, PopupJsonKey.PUBLISH_TIME, 0);
        this.checkUrl = JsonUtils.getString(jsonObject, PopupJsonKey.CHECK_URL, "");
        this.reportUrl = JsonUtils.getString(jsonObject, PopupJsonKey.REPORT_URL, "");
        this.nativeStyle = JsonUtils.getString(jsonObject, PopupJsonKey.NATIVE_STYLE, "");
        this.validTime = JsonUtils.getLong(jsonObject, PopupJsonKey.VALID_TIME, 0);
        this.expireTime = JsonUtils.getLong(jsonObject, PopupJsonKey.EXPIRE_TIME, 0);
    }
}
