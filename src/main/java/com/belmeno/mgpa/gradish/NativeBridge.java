/*
 * Wraps native MGPANative entry points for one connection. The constructor stores the server and
 * credential settings, hashes the app key and passes the init data to native code. After that,
 * handshake, heartbeat, tuple updates, data reports and close each forward to native code and
 * return its int result unchanged.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EncryptUtil;

public class NativeBridge {

    private String appKeyMd5;
    private String packageName;
    private int gameId;
    private String token;
    private String secret;
    private int channelId;
    private String serverAddress;
    private int serverPort;


    public NativeBridge(String serverAddress, int serverPort, int gameId, String token
            , String secret, int channelId) {
        this.gameId = gameId;

        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.token = token;
        this.secret = secret;
        this.channelId = channelId;

        // Native init receives the MD5 of the app key, not the key itself.
        this.appKeyMd5 = EncryptUtil.getMD5(DataUploader.getAppKey());
        this.packageName = AppUtil.getGamePackageName();

        MGPANative.handleInit(this.appKeyMd5, this.packageName, this.serverAddress
                , this.serverPort, this.gameId);
    }

    /**
     * The handshake sends the stored token, secret and channel id plus the given cipher; the
     * server address and port were already passed to native code at construction.
     */
    public int handshake(String cipher) {
        return MGPANative.handleHandshake(this.token, this.secret
                , this.channelId, cipher);
    }


    public int heartBeat() {
        return MGPANative.handleHeartBeat();
    }


    /**
     * 关闭
     */
    public int close() {
        return MGPANative.handleClose();
    }

    /**
     * 更新tuples
     */
    public int updateTuples(String tuples) {
        return MGPANative.handleUpdateTuples(tuples);
    }

    /**
     * The enabled flag is only stored and read here; none of the native calls in this class check
     * it.
     */
    private boolean enabled = false;

    public int reportData(String reportType, String data) {
        return MGPANative.handleReportData(reportType, data);
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Static and instance-free, so it passes its arguments straight to native code without going
     * through the constructor's native init.
     */
    public static boolean isRouterSupported(String gateway
            , int port, int timeout, boolean debug) {
        return MGPANative.isRouterSupported(gateway, port
                , timeout, debug);
    }

}
