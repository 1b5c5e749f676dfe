package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Holds the popup config set. loadPopupConfig reads the last remote set (cached encrypted under
 * files/popup) or else the one bundled in the assets; startUpdateConfigSet fetches a new set from
 * MSDKPopupUriConstants.HOST. The content of each RICH_TEXT/HTML popup is fetched from its uri (a
 * URL, or an asset name for bundled popups) and stored encrypted at its getPopupFilePath, where
 * checkLegality finds it.
 */
public class MSDKPopupConfigManager {
    static final String ASSET_CONFIG = "msdkpopup/MSDKPopupConfig.json";
    private static final String CACHE_CONFIG = "popup/MSDKPopupConfig";

    private final Context context;
    private final MSDKModelHolder<MSDKPopupConfigSet> configSetHolder = new MSDKModelHolder<MSDKPopupConfigSet>();

    public MSDKPopupConfigManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app == null ? context : app;
    }

    public MSDKPopupConfigSet getPopupConfigSet() {
        return configSetHolder.get();
    }

    public void loadPopupConfig() {
        MSDKPopupConfigSet configSet = null;
        File cacheFile = new File(context.getFilesDir(), CACHE_CONFIG);
        if (cacheFile.exists()) {
            configSet = MSDKPopupConfigSet.parse(MSDKCryptUtils.decrypt(context, FileUtils.read(cacheFile)));
        }
        if (configSet == null) {
            byte[] bundled = FileUtils.readAssets(context, ASSET_CONFIG);
            if (bundled != null) {
                configSet = MSDKPopupConfigSet.parse(new String(bundled, Charset.forName("UTF-8")));
            }
        }
        if (configSet == null) {
            MSDKPopupLog.d("loadPopupConfig: no local popup config");
            return;
        }
        prepareContents(configSet, false);
        configSetHolder.set(configSet);
    }

    public void startUpdateConfigSet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateConfigSet();
            }
        }).start();
    }

    /**
     * True once a new set was fetched, its contents stored and the set cached.
     */
    boolean updateConfigSet() {
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        Uri uri = Uri.parse(MSDKPopupUriConstants.HOST + MSDKPopupUriConstants.PATH_CONFIG).buildUpon()
                .appendQueryParameter("gameid", nonNull(loginState.gameID))
                .appendQueryParameter("sdkkey", nonNull(loginState.sdkKey))
                .appendQueryParameter("channelid", String.valueOf(loginState.channelID))
                .appendQueryParameter("openid", nonNull(loginState.gOpenID))
                .appendQueryParameter("token", nonNull(loginState.token))
                .appendQueryParameter("jwt", nonNull(loginState.jwtToken))
                .appendQueryParameter("platform", "android")
                .build();
        HttpUtils.Response response = HttpUtils.doGet(uri);
        if (response.status != HttpUtils.Response.HTTP_OK) {
            MSDKPopupLog.e("updateConfigSet failed: " + response.status + " " + response.content);
            return false;
        }
        MSDKPopupConfigSet configSet = MSDKPopupConfigSet.parse(response.content);
        if (configSet == null) {
            return false;
        }
        prepareContents(configSet, true);
        configSetHolder.set(configSet);
        String encrypted = MSDKCryptUtils.encrypt(context, configSet.toJsonString());
        if (TextUtils.isEmpty(encrypted)
                || !FileUtils.write(new File(context.getFilesDir(), CACHE_CONFIG).getAbsolutePath(), encrypted.getBytes())) {
            MSDKPopupLog.e("updateConfigSet: config not cached");
        }
        MSDKPopupLog.d("updateConfigSet: " + configSet.getPopups().size() + " popups");
        return true;
    }

    /**
     * Stores the content of each RICH_TEXT/HTML popup that has none yet. Content whose MD5 does not
     * match sig is removed again, so a later update fetches it anew. URLs are only fetched when
     * remote is true (off the UI thread); asset names always.
     */
    private void prepareContents(MSDKPopupConfigSet configSet, boolean remote) {
        for (MSDKPopupConfig config : configSet.getPopups()) {
            if (config.contentType != MSDKPopupConfig.ContentType.RICH_TEXT
                    && config.contentType != MSDKPopupConfig.ContentType.HTML) {
                continue;
            }
            String path = config.getPopupFilePath(context);
            if (TextUtils.isEmpty(path) || new File(path).exists()) {
                continue;
            }
            byte[] content = fetchContent(config.uri, remote);
            String encrypted = content == null ? null : MSDKCryptUtils.encrypt(context, content);
            if (TextUtils.isEmpty(encrypted) || !FileUtils.write(path, encrypted.getBytes())) {
                MSDKPopupLog.e("prepareContents: no content for popup " + config.popID);
                continue;
            }
            if (!config.checkLegality(context)) {
                MSDKPopupLog.e("prepareContents: content of popup " + config.popID + " does not match its sig");
                new File(path).delete();
            }
        }
    }

    private byte[] fetchContent(String uri, boolean remote) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (!uri.contains("://")) {
            return FileUtils.readAssets(context, uri);
        }
        if (!remote) {
            return null;
        }
        HttpUtils.Response response = HttpUtils.doGet(Uri.parse(uri));
        if (response.status != HttpUtils.Response.HTTP_OK) {
            MSDKPopupLog.e("fetchContent failed: " + uri + " " + response.status);
            return null;
        }
        return response.content.getBytes();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
