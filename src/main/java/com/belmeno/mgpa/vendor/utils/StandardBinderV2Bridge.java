/*
 * Vendor bridge that talks to a system service over binder through a VendorServiceManager built in
 * mode 2. checkVendorServer starts the bind. Once the service answers or a one-second timeout
 * passes, it hands control to checkSuccessor exactly once. isAvailable reads the service's support
 * state and sets supported, which gates every update and query. Updates are turned into a string
 * and sent through updateGameInfo only while the state is 0. Remote failures are swallowed, so a
 * lost service makes calls silent rather than throwing.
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

public final class StandardBinderV2Bridge extends VendorBridgeBase {
    /**
     * Mode 2 selects the vendorsdk v2_0 action and descriptors. Its supportState and remoteService
     * are read directly by this class.
     */
    public final VendorServiceManager connector = new VendorServiceManager(2);
    /**
     * Set to true only by isAvailable when the support state is 0, and never reset in this class,
     * so it stays true after a later disconnect.
     */
    public boolean supported = false;

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void checkVendorServer() {
        // Daemon timer, so a pending timeout does not keep the process alive.
        final Timer timer = new Timer(true);
        // Shared between the bind callback and the timer thread. Whichever sets it first calls
        // checkSuccessor; the other does nothing.
        final AtomicBoolean successorChecked = new AtomicBoolean(false);
        this.connector.bindVendorService(AppUtil.getAppContext(), new BindCallback() {
            @Override // com.belmeno.mgpa.vendor.utils.BindCallback
            public final void bindCallBack() {
                LogUtil.debug("standard binder v2, register callback success.");
                // Refreshes supportState from the service. Only state 0 notifies the listener,
                // registers the callback and reports the strategy.
                if (StandardBinderV2Bridge.this.isAvailable() == VendorErrCode.SUCCESS) {
                    StandardBinderV2Bridge.this.listener.onConnectSuccess(StandardBinderV2Bridge.this);
                    VendorServiceManager serviceManager = StandardBinderV2Bridge.this.connector;
                    BridgeCallback bridgeCallback = new BridgeCallback(StandardBinderV2Bridge.this);
                    // If the register call throws RemoteException, the bridge stays connected but
                    // receives no events.
                    if (serviceManager.supportState == 0) {
                        IVendorService remoteService = serviceManager.remoteService;
                        if (remoteService != null) {
                            try {
                                remoteService.registerCallback(bridgeCallback);
                            } catch (RemoteException unused) {
                            }
                        }
                    }
                    // querySupportStrategy returns null if the state or the service was lost in
                    // the meantime.
                    StandardBinderV2Bridge.this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, StandardBinderV2Bridge.this.connector.querySupportStrategy());
                }
                // Reached whether or not the service turned out to be available, unless the timeout
                // has already moved the chain on.
                if (successorChecked.compareAndSet(false, true)) {
                    StandardBinderV2Bridge.this.checkSuccessor();
                }
            }
        });
        // Fires once after 1000 ms and ends its thread. Unless the bind callback has already run,
        // it moves the chain on, so checkSuccessor is reached once even when binding never
        // completes.
        timer.schedule(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public final void run() {
                // Cancelling ends the timer thread. If the bind callback already ran, this is all
                // the task does.
                timer.cancel();
                if (successorChecked.compareAndSet(false, true)) {
                    LogUtil.debug("standard binder v2 bind timeout, is not available.");
                    StandardBinderV2Bridge.this.checkSuccessor();
                }
            }
        }, 1000L);
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final boolean isSSPAvailable() {
        // SSP is always reported as available; the SSP update methods below just delegate to the
        // normal ones.
        return true;
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final String getSSPHardwareData() {
        // Callers get the fixed string "ERROR" instead of hardware data.
        return "ERROR";
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void updateGameInfo(int key, String value) {
        if (this.supported) {
            // buildGameJson turns the single key and value into the string sent by the overload
            // below.
            updateGameInfo(buildGameJson(key, value, getBridgeType()));
        }
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void updateGameInfo(String gameInfo) {
        // Strings of two characters or fewer, such as "{}", are not sent. A null or short string,
        // an unsupported bridge, a non-zero state or a missing service all drop the update
        // silently.
        if (this.supported && gameInfo != null && gameInfo.length() > 2) {
            LogUtil.debug("binder v2 update game json: %s", gameInfo);
            VendorServiceManager serviceManager = this.connector;
            if (serviceManager.supportState == 0) {
                IVendorService remoteService = serviceManager.remoteService;
                if (remoteService != null) {
                    try {
                        remoteService.updateGameInfo(gameInfo);
                    } catch (RemoteException unused) {
                    }
                }
            }
        }
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        updateGameInfo(gameInfo);
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final void updateGameInfo(HashMap<Integer, String> gameInfo) {
        if (this.supported) {
            updateGameInfo(buildGameJsonMap(gameInfo, getBridgeType()));
        }
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final String getSystemData(VendorKey vendorKey, String param) {
        if (!this.supported) {
            return null;
        }
        // The strategy comes from a dedicated call rather than from getSystemData.
        if (vendorKey == VendorKey.STRATEGY_SUPPORT) {
            return this.connector.querySupportStrategy();
        }
        String result = null;
        VendorServiceManager serviceManager = this.connector;
        // The result stays null when the state is not 0, when no service is bound, or on a
        // RemoteException.
        int key = vendorKey.getKey();
        if (serviceManager.supportState == 0) {
            IVendorService remoteService = serviceManager.remoteService;
            if (remoteService != null) {
                try {
                    result = remoteService.getSystemData(key, param);
                } catch (RemoteException unused) {
                }
            }
        }
        return result;
    }

    @Override // com.belmeno.mgpa.vendor.utils.VendorBridgeBase
    public final VendorErrCode isAvailable() {
        VendorServiceManager serviceManager = this.connector;
        // On a remote failure the previous support state is kept.
        try {
            IVendorService remoteService = serviceManager.remoteService;
            if (remoteService != null) {
                // A null service sets state -1, which maps to TGPA_BINDER_NOT_SUPPORT.
                serviceManager.supportState = remoteService.getSupportState();
            } else {
                serviceManager.supportState = -1;
            }
        } catch (RemoteException unused) {
        }
        // The state maps as follows. 0 gives SUCCESS and sets supported. 1 gives
        // TGPA_BINDER_AUTH_FAILED. -1 gives TGPA_BINDER_NOT_SUPPORT. Any other value, e.g. 2,
        // gives FAILED.
        int checkSupportState = serviceManager.supportState;
        if (checkSupportState == 0) {
            LogUtil.debug("standard binder v2 is support.");
            this.supported = true;
            return VendorErrCode.SUCCESS;
        } else if (checkSupportState == 1) {
            LogUtil.debug("standard binder v2 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (checkSupportState == -1) {
            LogUtil.debug("standard binder v2 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("standard binder v2 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }
}
