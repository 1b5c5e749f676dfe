/*
 * Turns cloud config JSON text into the shared config state and keeps a copy on disk. parse calls
 * apply and, only when apply succeeds, save writes the same text to a file in the SDK cache dir.
 * loadCache later reads that file back through apply. apply reads each section separately, so a
 * missing or bad section does not stop the others. Its results go into the CloudConfigSections
 * singleton, the static switches of CloudConfig and, for the task section, TransceiverTool.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Fills CloudConfigSections, ComponentRegistry and CloudConfig from the cloud config JSON, through the
 * section parsers. A config that parses is kept in the SDK dir and loaded again at the next start.
 */
public class CloudConfigParser {
    // The section keys the section parsers name.
    static final String VENDOR_CHANNEL_KEY = Constants.TAG + "_vendorChannelControl";
    static final String VERSION_PROPERTY_KEY = TgpaConstants.TAG + "_versionPropertyConfig";
    static final String CLEAN_PDF_KEY = Constants.TAG + "_cleanPDFiles";
    static final String DEVICE_TOKEN_KEY = Constants.PREFIX + "_deviceToken";
    static final String TASK_CONFIG_KEY = "taskTaskConfig";
    /**
     * cacheFile resolves this name against SdkUtil.getCacheDir(), so save and loadCache always use
     * the same path.
     */
    static final String CACHE_FILE = "cloud_config.json";

    /**
     * save runs only after apply succeeds, so text that is not JSON never replaces the cached
     * copy; a failed save is only logged and the result is still VMP_SUCCESS.
     */
    public DownloadResult parse(String content) {
        if (!apply(content)) {
            return DownloadResult.VMP_PARSE_ERROR;
        }
        save(content);
        return DownloadResult.VMP_SUCCESS;
    }

    /**
     * Applies the config kept by the last successful parse; false if there is none.
     */
    public static boolean loadCache() {
        File file = cacheFile();
        if (!file.exists()) {
            return false;
        }
        // Any exception, whether from reading the file or from applying it, gives false just like
        // a missing file.
        try {
            return apply(FileUtil.readFile(file.getPath()));
        } catch (Exception e) {
            LogUtil.error("read cached cloud config failed: " + e);
            return false;
        }
    }

    static File cacheFile() {
        return new File(SdkUtil.getCacheDir(), CACHE_FILE);
    }

    private static void save(String content) {
        File file = cacheFile();
        File dir = file.getParentFile();
        // The cache dir is created on the first save; without it FileOutputStream would throw,
        // which the catch below would only log.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream truncates the file, so each save replaces the earlier copy completely;
        // the text is written as UTF-8.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.error("save cloud config failed: " + e);
        }
    }

    /**
     * Returns false only for text that is not a JSON object; a section that is missing or fails
     * its own parse does not change the result.
     */
    private static boolean apply(String content) {
        JSONObject root;
        try {
            root = new JSONObject(content);
        } catch (Exception e) {
            LogUtil.error("cloud config is not JSON.");
            return false;
        }
        CloudConfigSections cm = CloudConfigSections.getInstance();
        // Sections are written into this holder, which stays the same object across applies.
        CloudConfigSections.Config config = cm.config;

        // vendorChannels is a final holder, so its content is changed in place; it is given the
        // array even when the key is absent and the array is null.
        config.vendorChannels.parseChannels(root.optJSONArray(VENDOR_CHANNEL_KEY));

        // romProps is replaced whenever the section is present; when the key is absent the earlier
        // value stays.
        JSONObject version = root.optJSONObject(VERSION_PROPERTY_KEY);
        if (version != null) {
            RomProps romProps = new RomProps();
            romProps.parse(version);
            config.romProps = romProps;
        }
        // For the pdf, token, group and scene sections, a section that is present but fails its
        // parser stores null and clears the earlier value, while an absent one leaves it
        // untouched.
        JSONObject pdf = root.optJSONObject(CLEAN_PDF_KEY);
        if (pdf != null) {
            PdfCleanConfig c = new PdfCleanConfig();
            config.pdfCleanConfig = c.parseConfig(pdf) ? c : null;
        }
        JSONObject token = root.optJSONObject(DEVICE_TOKEN_KEY);
        if (token != null) {
            RecordConfig c = new RecordConfig();
            config.recordConfig = c.parseConfig(token) ? c : null;
        }
        JSONObject task = root.optJSONObject(TASK_CONFIG_KEY);
        if (task != null) {
            // StartSceneConfig is given the whole root object and replaces the current one only
            // when parse succeeds; the task object's JSON text goes to TransceiverTool either way.
            StartSceneConfig c = StartSceneConfig.create();
            if (c.parse(root)) {
                config.startSceneConfig = c;
            }
            TransceiverTool.getInstance().applyTaskConfig(task.toString());
        }
        JSONObject groups = root.optJSONObject("groupIds");
        if (groups != null) {
            GroupIdIndex c = new GroupIdIndex();
            config.groupIdIndex = c.loadFromJson(groups) ? c : null;
        }
        JSONObject scenes = root.optJSONObject("sceneConfig");
        if (scenes != null) {
            SceneConfig c = new SceneConfig();
            config.sceneConfig = c.parse(scenes) ? c : null;
        }

        // Unlike the sections above, these four fields are overwritten on every apply; an absent
        // key passes null to the parser (CloudSettings.parse then returns null), and optString
        // with a null fallback makes netLatencyOptScene null.
        config.routerConfig = RouterConfig.parse(root.optJSONObject("router"));
        config.vendorSettings = CloudSettings.parse(root.optJSONObject("vendorSettings"));
        config.netLatencyOptScene = root.optString("netLatencyOptScene", null);
        config.moverConfigs = TaskParams.MoverConfig.parseList(root.optJSONArray("preDownloadChannels"));

        // Each value is read as text, so {"a":1} maps a to "1"; the transform is rebuilt on each
        // apply and set to null when the section is absent.
        JSONObject transform = root.optJSONObject("sceneTransform");
        if (transform != null) {
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = transform.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, transform.optString(k));
            }
            config.sceneTransform = new CloudConfigSections.SceneTransform(map);
        } else {
            config.sceneTransform = null;
        }

        JSONObject filter = root.optJSONObject("dataFilter");
        if (filter != null) {
            CloudConfigSections.DataFilter f = new CloudConfigSections.DataFilter();
            Iterator<String> keys = filter.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // A key whose value is not an array gets an empty set, which DataFilter treats as
                // blocking every value: {"a":["x"],"b":true} blocks only x for a but anything for
                // b.
                HashSet<String> values = new HashSet<>();
                JSONArray arr = filter.optJSONArray(k);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        values.add(arr.optString(i));
                    }
                }
                f.block(k, values);
            }
            config.dataFilter = f;
        } else {
            config.dataFilter = null;
        }

        JSONObject affinity = root.optJSONObject("threadAffinity");
        if (affinity != null) {
            CloudConfigSections.ThreadAffinityConfig c = new CloudConfigSections.ThreadAffinityConfig();
            // Without coreCount the device's available processor count is used; absent core lists
            // stay null.
            c.coreCount = affinity.optInt("coreCount", Runtime.getRuntime().availableProcessors());
            c.lightThreadCores = ints(affinity.optJSONArray("lightThreadCores"));
            c.threadCores = ints(affinity.optJSONArray("threadCores"));
            // The object is filled completely before it is stored in the volatile field, so
            // readers never see it half set.
            cm.funcConfig.threadAffinityConfig = c;
        } else {
            cm.funcConfig.threadAffinityConfig = null;
        }
        cm.funcConfig.pandoraConfig = PandoraConfig.parse(root.optJSONObject("pandora"));

        JSONObject sceneInfo = root.optJSONObject("sceneInfo");
        // Each scene name becomes null when sceneInfo or that single key is missing.
        cm.gameConfig.sceneInfo.titleScene = sceneInfo == null ? null : sceneInfo.optString("title", null);
        cm.gameConfig.sceneInfo.battleScene = sceneInfo == null ? null : sceneInfo.optString("battle", null);

        // Switches are applied last, after every section has been stored.
        applySwitches(root.optJSONObject("switches"));
        return true;
    }

    // A switch the config leaves out keeps its value.
    private static void applySwitches(JSONObject s) {
        if (s == null) {
            return;
        }
        // optBoolean also falls back for a value that is neither a boolean nor a "true"/"false"
        // string, so "sceneData":1 keeps the current value.
        CloudConfig.sceneDataEnabled = s.optBoolean("sceneData", CloudConfig.sceneDataEnabled);
        CloudConfig.threadTidEnabled = s.optBoolean("threadTid", CloudConfig.threadTidEnabled);
        CloudConfig.lightThreadTidEnabled = s.optBoolean("lightThreadTid", CloudConfig.lightThreadTidEnabled);
        CloudConfig.usersCountEnabled = s.optBoolean("usersCount", CloudConfig.usersCountEnabled);
        CloudConfig.netLatencyEnabled = s.optBoolean("netLatency", CloudConfig.netLatencyEnabled);
        CloudConfig.cpuLevelEnabled = s.optBoolean("cpuLevel", CloudConfig.cpuLevelEnabled);
        CloudConfig.gpuLevelEnabled = s.optBoolean("gpuLevel", CloudConfig.gpuLevelEnabled);
        CloudConfig.sceneTransformEnabled = s.optBoolean("sceneTransform", CloudConfig.sceneTransformEnabled);
        CloudConfig.bgPreDownloadEnabled = s.optBoolean("bgPreDownload", CloudConfig.bgPreDownloadEnabled);
        CloudConfig.uidEnabled = s.optBoolean("uid", CloudConfig.uidEnabled);
        CloudConfig.xidEnabled = s.optBoolean("xid", CloudConfig.xidEnabled);
        CloudConfig.standardHapticFirst = s.optBoolean("standardHapticFirst", CloudConfig.standardHapticFirst);
        CloudConfig.androidHapticEnabled = s.optBoolean("androidHaptic", CloudConfig.androidHapticEnabled);
        CloudConfig.RouterSettings.enabled = s.optBoolean("router", CloudConfig.RouterSettings.enabled);
        CloudConfig.netSwitches.localWifiOptimize = s.optBoolean("localWifiOptimize", CloudConfig.netSwitches.localWifiOptimize);
        CloudConfig.netSwitches.wifiUplinkOptimize = s.optBoolean("wifiUplinkOptimize", CloudConfig.netSwitches.wifiUplinkOptimize);
        CloudConfig.netSwitches.netSmartSelection = s.optBoolean("netSmartSelection", CloudConfig.netSwitches.netSmartSelection);
        // These two switches live on the CloudConfigSections singleton instead of CloudConfig
        // statics.
        CloudConfigSections cm = CloudConfigSections.getInstance();
        cm.switchConfig.screenRecordEnabled = s.optBoolean("screenRecord", cm.switchConfig.screenRecordEnabled);
        cm.cloudConfig.oaidEnabled = s.optBoolean("oaid", cm.cloudConfig.oaidEnabled);
    }

    /**
     * A null array stays null instead of becoming empty; elements that are not numbers become 0
     * through optInt, so ["x",2] gives {0,2}.
     */
    private static int[] ints(JSONArray arr) {
        if (arr == null) {
            return null;
        }
        int[] r = new int[arr.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = arr.optInt(i);
        }
        return r;
    }
}
