/*
 * A singleton that holds every section of the parsed cloud config for components to read. A
 * section the parser replaces wholesale is a volatile field, so a reader on another thread sees
 * either the old object or the new one. A holder that stays fixed is final and is updated in
 * place. SceneTransform and DataFilter copy their input, so later changes to the caller's
 * collections do not reach them.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the parsed cloud config, section by section. CloudConfigParser fills it; the holders stay
 * the same objects, so a reference taken early sees later updates.
 */
public final class CloudConfigSections {
    /**
     * Created when the class loads and never reassigned in this class.
     */
    private static volatile CloudConfigSections instance = new CloudConfigSections();

    public final Config config = new Config();
    public final FuncConfig funcConfig = new FuncConfig();
    public final GameConfig gameConfig = new GameConfig();
    public final SwitchConfig switchConfig = new SwitchConfig();
    public final CloudSwitches cloudConfig = new CloudSwitches();

    public static CloudConfigSections getInstance() {
        return instance;
    }

    public static class Config {
        public volatile RouterConfig routerConfig;
        public volatile CloudSettings vendorSettings;
        public volatile SceneTransform sceneTransform;
        public volatile DataFilter dataFilter;
        public final VendorChannelConfig vendorChannels = new VendorChannelConfig();
        public volatile String netLatencyOptScene;
        public volatile RomProps romProps;
        /**
         * These two start as a default object and an empty list, while the other replaceable
         * sections start as null.
         */
        public volatile StartSceneConfig startSceneConfig = StartSceneConfig.create();
        public volatile PdfCleanConfig pdfCleanConfig;
        public volatile RecordConfig recordConfig;
        public volatile GroupIdIndex groupIdIndex;
        public volatile SceneConfig sceneConfig;
        public volatile List<TaskParams.MoverConfig> moverConfigs = new ArrayList<>();
    }

    /**
     * Maps a game scene to the scene the vendor expects; an unmapped scene gives null.
     */
    public static class SceneTransform {
        private final Map<String, String> scenes;

        public SceneTransform(Map<String, String> scenes) {
            this.scenes = new HashMap<>(scenes);
        }

        public String transform(String scene) {
            return scene == null ? null : scenes.get(scene);
        }
    }

    /**
     * Game data the vendor must not get: per key, the blocked values; a key with no values is
     * blocked whatever its value.
     */
    public static class DataFilter {
        private final Map<String, Set<String>> blocked = new HashMap<>();

        public void block(String key, Set<String> values) {
            // A second call for the same key replaces the earlier set rather than adding to it.
            blocked.put(key, new HashSet<>(values));
        }

        public boolean isBlocked(String key, String value) {
            Set<String> values = blocked.get(key);
            // With a blocked as {"x"} and b as {}, isBlocked(a, "x") and isBlocked(b, anything)
            // are true, while isBlocked(a, "y") and any unlisted key are false.
            return values != null && (values.isEmpty() || values.contains(value));
        }
    }

    /**
     * Plain fields; CloudConfigParser fills them before storing the object in FuncConfig's
     * volatile field.
     */
    public static class ThreadAffinityConfig {
        public int coreCount;
        public int[] lightThreadCores;
        public int[] threadCores;
    }

    public static class FuncConfig {
        public volatile ThreadAffinityConfig threadAffinityConfig;
        public volatile PandoraConfig pandoraConfig;
    }

    public static class SceneInfo {
        /**
         * Package-private, so only code in this package, such as the parser, writes them; other
         * code reads them through the getters.
         */
        volatile String titleScene;
        volatile String battleScene;

        public String getTitleScene() {
            return titleScene;
        }

        public String getBattleScene() {
            return battleScene;
        }
    }

    public static class GameConfig {
        public final SceneInfo sceneInfo = new SceneInfo();
    }

    public static class SwitchConfig {
        public volatile boolean screenRecordEnabled;
    }

    public static class CloudSwitches {
        public volatile boolean oaidEnabled;
    }
}
