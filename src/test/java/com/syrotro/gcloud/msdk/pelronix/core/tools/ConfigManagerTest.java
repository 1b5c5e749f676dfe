/*
 * Checks config values read from the packaged ini asset two ways: ConfigManager by section and
 * key, and MSDKPIXINI by key alone with a default, plus its typed getters.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped assets/MSDKConfig.ini, read by section (ConfigManager) and by key alone (MSDKPIXINI). */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void iniReadBySectionAndByKey() {
        ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("wx0000000000000000", config.readProperties("WeChat", "WECHAT_APP_ID"));
        // A key that exists in another section is not found under WeChat, which gives the empty
        // string.
        assertEquals("", config.readProperties("WeChat", "MSDK_GAME_ID"));
        assertEquals("", config.readProperties("NoSection", "WECHAT_APP_ID"));
        assertEquals("1000", config.readProperties("", "MSDK_GAME_ID"));

        // An existing key with an empty value returns that empty string rather than the default,
        // while a missing key returns the default.
        assertEquals("", MSDKPIXINI.getValue("MSDK_LIFECYCLE_OBSERVERS", "def"));
        assertEquals("wx0000000000000000", MSDKPIXINI.getValue("WECHAT_APP_ID", ""));
        assertEquals("def", MSDKPIXINI.getValue("NO_SUCH_KEY", "def"));
        assertEquals(1000, MSDKPIXINI.getGameID());
        assertTrue(MSDKPIXINI.isDebug());
        assertFalse(MSDKPIXINI.isClose());
        assertFalse(MSDKPIXINI.isUseXLog());
    }
}
