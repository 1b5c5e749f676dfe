/*
 * Connects to a remote game SDK service through an Android bound service and exposes it through
 * the VendorService calls. bind starts the connection. The ServiceConnection callbacks later set
 * or clear gameService, register callbackStub with the remote side and report the outcome to
 * bindListener. Every query first checks gameService, and a DeadObjectException from the remote
 * side clears it. After that, calls return null or do nothing until the next onServiceConnected,
 * so they depend on bind having been called and the connection having arrived.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

public final class CosaService extends VendorService {
    private static final String TAG = "CosaService";
    /**
     * Null until onServiceConnected delivers a binder, and reset to null on disconnect, binding
     * death, null binding or any DeadObjectException.
     */
    public ICosaGameSdkService gameService = null;
    /**
     * Set by bind before the bind request so each connection callback below can report to it;
     * while it is null, results are only logged.
     */
    public BridgeStateListener bindListener = null;
    public SdkCallback callback = null;

    /**
     * Created once per instance and handed to the remote service by registerGameCallback on every
     * connect.
     */
    public final CosaSdkCallbackStub callbackStub = new CallbackAdapter(this);

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "game service connect!");
            if (service == null) {
                gameService = null;
            } else {
                // use the local interface when in the same process, otherwise wrap the binder
                IInterface localInterface = service.queryLocalInterface("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                gameService = localInterface instanceof ICosaGameSdkService
                        ? (ICosaGameSdkService) localInterface
                        : new ICosaGameSdkService.Stub.Proxy(service);
            }
            // Registration runs after gameService is set because registerGameCallback reads that
            // field; its result only affects logging, and bindListener.onSuccess is called either
            // way.
            if (registerGameCallback(CosaService.this)) {
                Log.d(TAG, "game service register callback ok!");
            }
            if (bindListener != null) {
                bindListener.onSuccess();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "game service disconnect");
            // The three failure callbacks share one rule: drop the proxy so later calls stop at
            // their null check, then report onFailure to the listener.
            gameService = null;
            if (bindListener != null) {
                bindListener.onFailure();
            }
        }

        @Override
        public final void onBindingDied(ComponentName name) {
            Log.d(TAG, "game service onBindingDied");
            gameService = null;
            if (bindListener != null) {
                bindListener.onFailure();
            }
        }

        @Override
        public final void onNullBinding(ComponentName name) {
            Log.d(TAG, "game service onNullBinding");
            gameService = null;
            if (bindListener != null) {
                bindListener.onFailure();
            }
        }
    };

    @Override
    public final String getVersion() {
        if (gameService == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            // Appends a fixed suffix to the remote version, so a remote "2.0" is returned as
            // "2.0:4.1".
            return gameService.getVersion() + ":4.1";
        } catch (DeadObjectException e) {
            Log.d(TAG, "game service current package err: " + e);
            // A dead remote process counts as lost, and clearing the field makes the next call
            // return at the null check instead of failing again. Other throwables are only logged,
            // and the method falls through to null.
            gameService = null;
        } catch (Throwable e) {
            Log.d(TAG, "current package error" + e);
        }

        return null;
    }

    @Override
    public final String getCurrentPackage() {
        if (gameService == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            // Returns the remote SDK state string, or null when the service is absent or the call
            // fails.
            return gameService.getSdkState();
        } catch (DeadObjectException e) {
            Log.d(TAG, "game service current package err: " + e);
            gameService = null;
        } catch (Throwable e) {
            Log.d(TAG, "current package error" + e);
        }

        return null;
    }

    @Override
    public final String queryValue(String key) {
        if (gameService == null) {
            Log.d(TAG, "game service is not available");
            return null;
        }
        try {
            // The key is passed through unchanged, and the result is the remote side's answer, or
            // null on failure.
            return gameService.queryInfo(key);
        } catch (DeadObjectException e) {
            Log.d(TAG, "game service current package err: " + e);
            gameService = null;
        } catch (Throwable e) {
            Log.d(TAG, "current package error" + e);
        }

        return null;
    }

    @Override
    public final void updateGameInfo(String info) {
        if (gameService == null) {
            Log.d(TAG, "game service is not available");
            return;
        }
        try {
            gameService.updateGameInfo(info);
        } catch (DeadObjectException e) {
            Log.d(TAG, "game service current package err: " + e);
            gameService = null;
        } catch (Throwable e) {
            Log.d(TAG, "current package error" + e);
        }
    }

    @Override
    public final void registerCallback(SdkCallback callback) {
        // The callback is stored before the availability check, so it is kept even when no service
        // is connected yet.
        this.callback = callback;
        if (gameService == null) {
            Log.d(TAG, "game service is not available");
            return;
        }
        try {
            gameService.release();
        } catch (DeadObjectException e) {
            Log.d(TAG, "game service current package err: " + e);
            gameService = null;
        } catch (Throwable e) {
            Log.d(TAG, "current package error" + e);
        }
    }

    public final boolean bind(Context context, BridgeStateListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null.");
            return false;
        }
        // Stored first because the connection callbacks, which arrive after bindService returns,
        // read it.
        bindListener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService"));
        try {
            // BIND_AUTO_CREATE starts the target service if it is not running. True only means the
            // bind request was accepted; the connection itself arrives later through
            // onServiceConnected.
            boolean isBindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            String bindLog = isBindSuccess ? "bind service success." : "bind service failed.";
            Log.d(TAG, bindLog);
            return isBindSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Permission denied.");
            return false;
        }
    }

    /**
     * Returns true only when a service is connected and its registerCallback returns true. A
     * missing service or a failed call returns false, and a DeadObjectException also clears
     * gameService.
     */
    public static boolean registerGameCallback(CosaService thiz) {
        if (thiz.gameService != null) {
            try {
                return thiz.gameService.registerCallback(thiz.callbackStub);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                thiz.gameService = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return false;
    }

}
