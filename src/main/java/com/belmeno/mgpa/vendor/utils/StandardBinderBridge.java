/*
 * Connects to a vendor service over a version 1 binder. checkVendorServer binds asynchronously,
 * and a one-second timer stands in if binding does not report back. isAvailable reads the support
 * state from the remote service and sets supported, which gates every update and query. Game data
 * is turned into JSON by the base class helpers and sent over the binder only while supportState
 * is 0 and a binder exists. Device events come back through a StandardBinderCallBack registered
 * after a successful bind.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 【通用Binder v1】
 */
public final class StandardBinderBridge extends VendorBridgeBase {

    /**
     * Holds the remote binder and its last known supportState, shared by every method here.
     */
    public final VendorServiceManager binderConnector = new VendorServiceManager(1);
    /**
     * Only isAvailable sets this, and only to true, so once support is confirmed it stays on for
     * this instance.
     */
    public boolean supported = false;

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final VendorErrCode isAvailable() {
        // 刷新支持状态：0 支持，1 鉴权失败，-1 不支持
        try {
            // With no binder yet, the state is forced to -1, which makes the result not supported.
            IVendorService binder = binderConnector.remoteService;
            if (binder != null) {
                binderConnector.supportState = binder.getSupportState();
            } else {
                binderConnector.supportState = -1;
            }
        } catch (RemoteException e) {
        }
        // If the remote call threw, supportState keeps its previous value and is judged as before.
        // Any value other than 0, 1 or -1 gives FAILED.
        int supportState = binderConnector.supportState;
        if (supportState == 0) {
            LogUtil.debug("standard binder v1 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (supportState == 1) {
            LogUtil.debug("standard binder v1 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (supportState == -1) {
            LogUtil.debug("standard binder v1 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("standard binder v1 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public final void checkVendorServer() {
        // A daemon timer, so a pending timeout does not keep the process alive.
        final Timer timer = new Timer(true);
        // Shared by the bind callback and the timeout so that checkSuccessor runs exactly once,
        // whichever finishes first.
        final AtomicBoolean successorChecked = new AtomicBoolean(false);
        // 异步方式触发、监听连接成功事件
        binderConnector.bindVendorService(AppUtil.getAppContext(),new BindCallback() {
            @Override
            public final void bindCallBack() {
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("standard binder v1, bind service success.");

                    //注册监听
                    listener.onConnectSuccess(StandardBinderBridge.this);
                    StandardBinderCallBack callBack = new StandardBinderCallBack(StandardBinderBridge.this);
                    // isAvailable returned SUCCESS only for a state of 0, so this rechecks the
                    // live state before making the remote call.
                    if (binderConnector.supportState == 0) {
                        IVendorService binder = binderConnector.remoteService;
                        if (binder != null) {
                            try {
                                binder.registerCallback(callBack);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    // The strategy-support data is pushed to the listener right after connecting,
                    // so it does not wait for a query.
                    listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, binderConnector.querySupportStrategy());
                } else {
                    LogUtil.debug("standard binder v1, bind service failed.");
                }
                // checkSuccessor runs whether or not the service turned out to be usable, unless the
                // timeout has already run it.
                if (successorChecked.compareAndSet(false, true)) {
                    checkSuccessor();
                }
            }
        });
        // 绑定超时(1秒)处理
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // The timer is cancelled on its first run because it is used for this one timeout
                // only.
                timer.cancel();
                // If the bind callback has already claimed the flag, the timeout does nothing. A
                // bind that reports after the timeout still registers the callback but skips
                // checkSuccessor.
                if (successorChecked.compareAndSet(false, true)) {
                    LogUtil.debug("standard binder v1 bind timeout, is not available.");
                    checkSuccessor();
                }
            }
        }, 1000);
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> mgpaInfo) {
        // Until support is confirmed, updates are dropped silently.
        if (supported) {
            String gameInfo = buildGameJsonMap(mgpaInfo, VendorBridgeType.STANDARD_BINDER_V1);
            updateGameInfo(gameInfo);
        }
    }

    @Override
    public final void updateGameInfo(int key, String gameInfo) {
        if (supported) {
            String gameJson = buildGameJson(key, gameInfo, VendorBridgeType.STANDARD_BINDER_V1);
            updateGameInfo(gameJson);
        }
    }

    @Override
    public final String getSystemData(VendorKey key, String reserve) {
        if (!supported) {
            return null;
        }
        // Strategy support is answered by the connector's own query; every other key is asked of
        // the remote service by its numeric code.
        switch (key) {
            case STRATEGY_SUPPORT:
                return binderConnector.querySupportStrategy();
            default: {
                String data = null;
                int vendorKey = key.getKey();
                // The method returns null when the service is not in state 0, has no binder, or
                // throws a RemoteException.
                if (binderConnector.supportState == 0) {
                    IVendorService binder = binderConnector.remoteService;
                    if (binder != null) {
                        try {
                            data = binder.getSystemData(vendorKey, reserve);
                        } catch (RemoteException e) {
                        }
                    }
                }
                return data;
            }
        }
    }

    /**
     * Both SSP overloads simply reuse the ordinary update path, which is why isSSPAvailable
     * reports true.
     */
    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> info) {
        updateGameInfo(info);
    }

    @Override
    public final void updateGameInfoToSSP(int key, String info) {
        updateGameInfo(key, info);
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }

    @Override
    public final void updateGameInfo(String gameJsonInfo) {
        if (supported && gameJsonInfo != null) {
            // Null and strings of two characters or fewer, such as "{}", are not sent.
            if (gameJsonInfo.length() > 2) {
                LogUtil.debug("binder v1 update game json: %s", gameJsonInfo);
                if (binderConnector.supportState == 0) {
                    IVendorService binder = binderConnector.remoteService;
                    if (binder != null) {
                        try {
                            binder.updateGameInfo(gameJsonInfo);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        }
    }
}
