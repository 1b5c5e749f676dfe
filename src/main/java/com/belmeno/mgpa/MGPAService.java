package com.belmeno.mgpa;

import android.content.Context;

import com.belmeno.mgpa.gradish.AppConfig;
import com.belmeno.mgpa.gradish.CloudConfigParser;
import com.belmeno.mgpa.gradish.CloudConfigRequest;
import com.belmeno.mgpa.gradish.DataUploader;
import com.belmeno.mgpa.gradish.FpsDataDealer;
import com.belmeno.mgpa.gradish.MatchListener;
import com.belmeno.mgpa.gradish.MessageSender;
import com.belmeno.mgpa.gradish.PreDownloadSceneListener;
import com.belmeno.mgpa.gradish.ResultReporter;
import com.belmeno.mgpa.gradish.SceneObserver;
import com.belmeno.mgpa.gradish.TransceiverObserver;
import com.belmeno.mgpa.gradish.VendorBridgeHelper;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The SDK's start. init brings the parts up in the order they need: the context, the SDK dir, the
 * local config ini, the cached cloud config, the hub with its observers and FPS dealer, then the
 * vendor bridge. Game data then goes through the hub.
 */
public class MGPAService implements IMGPAService {
    static final String ANALYTICS_CLASS = "com.tdatamaster.tdm.TDataMaster";
    private static volatile boolean started = false;

    @Override
    public void init(Context context, String appId, String appKey) {
        synchronized (MGPAService.class) {
            if (started) {
                LogUtil.print("MGPA service already started.");
                return;
            }
            started = true;
        }
        AppUtil.init(context);
        File dir = new File(SdkUtil.getCacheDir());
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.error("can not create sdk dir: " + dir);
        }
        AppConfig config = AppConfig.getInstance();
        config.loadConfigFile();
        if (config.isDebugMode()) {
            new File(SdkUtil.getLogDir()).mkdirs();
            SdkUtil.backupOldDebugLogFile();
            SdkUtil.createNewDebugLogFile();
        }
        CloudConfigRequest.setAppId(appId);
        DataUploader.setAppKey(appKey);
        Reporter.init(appId, config.isDebugMode(), ANALYTICS_CLASS);
        ResultReporter.init();
        CloudConfigParser.loadCache();

        MessageSender hub = MessageSender.getInstance();
        hub.addObserver(new SceneObserver());
        hub.addObserver(new MatchListener());
        hub.addObserver(new TransceiverObserver());
        hub.addObserver(new PreDownloadSceneListener());
        hub.setDataDealer(new FpsDataDealer());

        VendorBridgeHelper.initVendorBridge();
        LogUtil.print("MGPA service started, appid: " + appId);
    }

    @Override
    public void registerCallback(JsonCallback callback) {
        MessageSender.getInstance().setCallback(callback);
    }

    @Override
    public void updateGameInfo(int key, String value) {
        MessageSender.getInstance().sendData(key, value);
    }

    @Override
    public void updateGameInfo(String key, String value) {
        if (key == null) {
            return;
        }
        MessageSender.getInstance().sendData(key, value);
    }

    @Override
    public void updateGameInfo(HashMap<String, String> data) {
        if (data == null) {
            return;
        }
        MessageSender.getInstance().sendDataMap(new HashMap<Object, String>(data));
    }
}
