/*
 * Feeds JSON strings to CloudConfigParser.parse and reads back where each section lands: fields of
 * the CloudConfigSections singleton, ComponentRegistry's config, and static switches on
 * CloudConfig. These holders are shared, so setUp resets SDK state through SdkTestSupport before
 * each test and gives AppUtil the Robolectric application. Other tests call single section parsers
 * to see which inputs they reject. They also check that a document which is not a JSON object is
 * refused, with no cache file written or loaded.
 */
package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** B24: the cloud config fills the SDK through its section parsers. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigParserTest {

    @Before
    public void setUp() throws Exception {
        // Clears values that a previous test parsed into the shared config holders.
        SdkTestSupport.reset();
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everySectionIsParsedIntoTheConfig() {
        // Of the sceneConfig keys, the four-part one is kept and "bad" is dropped, as the asserts
        // on it below show.
        String json = "{\"MGPA_vendorChannelControl\":[\"vivo\",\"oppo\"],"
                + "\"MGPA_versionPropertyConfig\":{\"rom\":\"ro.x.rom\",\"software\":\"ro.x.sw\"},"
                + "\"MGPA_cleanPDFiles\":{\"versionCode\":409,\"dir\":[\"a\"],\"fileName\":[\"b\",\"c\"]},"
                + "\"MGPA_deviceToken\":{\"first\":0},"
                + "\"taskTaskConfig\":{\"startScene\":[\"9\"]},"
                + "\"groupIds\":{\"g1\":[1,2],\"g2\":[]},"
                + "\"sceneConfig\":{\"3|battle|100|200\":{\"fps\":\"60\"},\"bad\":{}},"
                + "\"router\":{\"ports\":[20010],\"heartbeatInterval\":700,\"token\":\"t\"},"
                + "\"vendorSettings\":{\"vendorBridge\":{\"a\":1},\"ssp\":\"s\"},"
                + "\"netLatencyOptScene\":\"4\","
                + "\"pandora\":{\"callbackKeys\":[\"k\"],\"startContent\":\"go\"},"
                + "\"switches\":{\"router\":true,\"threadTid\":true,\"oaid\":true,\"netSmartSelection\":true}}";
        assertEquals(DownloadResult.VMP_SUCCESS, new CloudConfigParser().parse(json));
        CloudConfigSections cm = CloudConfigSections.getInstance();
        assertEquals(Arrays.asList("vivo", "oppo"), cm.config.vendorChannels.getChannels());
        // The rom property is checked through ComponentRegistry's config, the software property
        // through the sections' config.
        assertEquals("ro.x.rom", ComponentRegistry.getInstance().config.romProps.romVersion);
        assertEquals("ro.x.sw", cm.config.romProps.softwareVersion);
        assertEquals(409, cm.config.pdfCleanConfig.versionCode);
        assertEquals(Arrays.asList("b", "c"), cm.config.pdfCleanConfig.fileNames);
        // first keeps the 0 given, while init, which the JSON does not name, reads 1.
        assertEquals(0, cm.config.recordConfig.first);
        assertEquals(1, cm.config.recordConfig.init);
        assertTrue(cm.config.startSceneConfig.containsScene("9"));
        // MAIN_UI is present although only "9" was listed.
        assertTrue(cm.config.startSceneConfig.containsScene(SceneName.MAIN_UI.getValue()));
        // findKeyById searches the id arrays: "2" is in g1's [1,2], and "3" is in none, so the
        // result is null.
        assertEquals("g1", cm.config.groupIdIndex.findKeyById("2"));
        assertNull(cm.config.groupIdIndex.findKeyById("3"));
        assertEquals("60", cm.config.sceneConfig.getSceneParams("3|battle|100|200").get("fps"));
        assertNull(cm.config.sceneConfig.getSceneParams("bad"));
        assertEquals(Arrays.asList(20010), cm.config.routerConfig.ports);
        assertEquals(700, cm.config.routerConfig.heartbeatInterval);
        // probeTimeout is absent from the router section and reads 1000.
        assertEquals(1000, cm.config.routerConfig.probeTimeout);
        // The vendorBridge object comes back as its JSON text.
        assertEquals("{\"a\":1}", cm.config.vendorSettings.getVendorBridgeConfig());
        assertEquals("s", cm.config.vendorSettings.getSspConfig());
        assertEquals("4", cm.config.netLatencyOptScene);
        assertEquals(Arrays.asList("k"), cm.funcConfig.pandoraConfig.getCallbackKeys());
        assertEquals("go", cm.funcConfig.pandoraConfig.getStartContent());
        assertTrue(CloudConfig.RouterSettings.enabled && CloudConfig.isThreadTidEnabled());
        assertTrue(cm.cloudConfig.oaidEnabled && CloudConfig.netSwitches.netSmartSelection);
        // Neither switch appears in the JSON, so these fix the values left after reset plus this
        // parse.
        assertTrue(CloudConfig.isSceneDataEnabled());
        assertFalse(CloudConfig.isCpuLevelEnabled());
    }

    @Test
    public void sectionParsersRejectBadInput() throws Exception {
        VendorChannelConfig channels = new VendorChannelConfig();
        assertTrue(channels.parseChannels(new JSONArray("[\"a\"]")));
        // An empty array returns false and leaves the earlier ["a"] in place, as the next assert
        // shows.
        assertFalse(channels.parseChannels(new JSONArray()));
        assertEquals(Arrays.asList("a"), channels.getChannels());
        assertFalse(new VersionConfig().parse(null));
        // dir is empty and fileName is missing.
        assertFalse(new PdfCleanConfig().parseConfig(new JSONObject("{\"versionCode\":1,\"dir\":[]}")));
        assertFalse(new RecordConfig().parseConfig(null));
        assertFalse(StartSceneConfig.create().parse(new JSONObject("{}")));
        // A group whose value is a string instead of an array fails the whole load.
        assertFalse(new GroupIdIndex().loadFromJson(new JSONObject("{\"g\":\"x\"}")));
        // A two-part key is refused, unlike the four-part key accepted in the first test.
        assertFalse(new SceneConfig().parse(new JSONObject("{\"1|a\":{}}")));
    }

    @Test
    public void theWholeConfigMustBeJson() {
        assertEquals(DownloadResult.VMP_PARSE_ERROR, new CloudConfigParser().parse("[1,2]"));
        // A rejected document leaves no cache file, so loadCache finds nothing to apply.
        assertFalse(CloudConfigParser.cacheFile().exists());
        assertFalse(CloudConfigParser.loadCache());
    }

    @Test
    public void threadAffinityCoresAndSceneInfo() {
        new CloudConfigParser().parse("{\"threadAffinity\":{\"coreCount\":8,\"lightThreadCores\":[0,1]},"
                + "\"sceneInfo\":{\"battle\":\"4\"}}");
        CloudConfigSections.ThreadAffinityConfig c = CloudConfigSections.getInstance().funcConfig.threadAffinityConfig;
        assertEquals(8, c.coreCount);
        // The JSON array of cores becomes an int array; threadCores is absent and stays null.
        assertArrayEquals(new int[]{0, 1}, c.lightThreadCores);
        assertNull(c.threadCores);
        assertEquals("4", CloudConfigSections.getInstance().gameConfig.sceneInfo.getBattleScene());
        // Only battle was given, so the title scene stays null.
        assertNull(CloudConfigSections.getInstance().gameConfig.sceneInfo.getTitleScene());
    }
}
