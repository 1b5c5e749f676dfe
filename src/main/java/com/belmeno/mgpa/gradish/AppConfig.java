/*
 * Loads key/value settings for the SDK from an .ini file in the SDK cache directory, through one
 * lazily created shared instance. loadConfigFile first copies a default from the app's assets if
 * the cache file is absent, then reads it into `properties`. getProperty, getBooleanProperty and
 * isDebugMode only see values after loadConfigFile has run; before that they return null or false.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppConfig {
    public static final String DEBUG_KEY;
    public static final String CONFIG_FILE;
    public static final String CONFIG_ASSET_PATH;
    private static final String CONFIG_SUFFIX;
    public static final String CONFIG_FILE_NAME;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppConfig instance;
    Properties properties;
    private Context context;

    static {
        // Every name below is built from the SDK constants: the file name is SDK_NAME followed by
        // "Config.ini", and the asset path puts that file in a folder named SDK_NAME.
        CONFIG_SUFFIX = TgpaConstants.SDK_TAG + "_config";
        CONFIG_FILE_NAME = TgpaConstants.SDK_NAME + "Config.ini";
        CONFIG_FILE = CONFIG_FILE_NAME;
        CONFIG_ASSET_PATH = TgpaConstants.SDK_NAME + File.separator + CONFIG_FILE;
        DEBUG_KEY = TgpaConstants.SDK_NAME + "_DEBUG";
        instance = null;
    }

    private AppConfig() {
        this.context = AppUtil.getAppContext();
        this.properties = new Properties();
    }

    // Copies the bundled config from assets when the target file is missing or empty
    private void copyDefaultConfig(final File file) {
        FileOutputStream fileOutputStream = null;
        InputStream assetStream = null;
        try {
            // The asset is opened even when no copy is needed; if the asset is missing, the
            // IOException is swallowed and no file is created, which loadConfigFile then reports.
            assetStream = this.context.getResources().getAssets().open(AppConfig.CONFIG_ASSET_PATH);
            // Only a missing or zero-length file is overwritten, so an existing edited config is
            // kept.
            if (!file.exists() || file.length() == 0L) {
                fileOutputStream = new FileOutputStream(file);
                final byte[] buffer = new byte[1024];
                while (true) {
                    final int read = assetStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            }
        } catch (IOException ex) {
        } finally {
            CloserUtil.close(fileOutputStream);
            CloserUtil.close(assetStream);
        }
    }

    public boolean getBooleanProperty(final String key) {
        final String property = this.properties.getProperty(key);
        // A null or absent key gives false; "1", "true", "TRUE" and "True" give true, and anything
        // else gives false.
        return "1".equals(property) || "true".equalsIgnoreCase(property);
    }

    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            synchronized (AppConfig.class) {
                if (AppConfig.instance == null) {
                    AppConfig.instance = new AppConfig();
                }
            }
        }
        return AppConfig.instance;
    }

    public String getProperty(final String key) {
        return this.properties.getProperty(key);
    }

    public boolean isDebugMode() {
        return this.getBooleanProperty(AppConfig.DEBUG_KEY);
    }

    private void loadConfig(final File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Properties.load adds or replaces keys without clearing old ones, so calling
            // loadConfigFile again merges with earlier values.
            this.properties.load(fileInputStream);
        } catch (Exception ex) {
            LogUtil.warn("load config.ini failed!");
        } finally {
            CloserUtil.close(fileInputStream);
        }
    }

    public void loadConfigFile() {
        final File file = new File(SdkUtil.getCacheDir() + File.separator + AppConfig.CONFIG_FILE);
        if (!file.exists()) {
            this.copyDefaultConfig(file);
        }
        // Checked again because the copy may have failed silently.
        if (file.exists()) {
            this.loadConfig(file);
        } else {
            LogUtil.print("can not find config ini in assets!");
        }
    }
}
