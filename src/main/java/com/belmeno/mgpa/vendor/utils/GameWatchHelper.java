/*
 * Connects to a system game-watch manager that is reached only by reflection, in both directions.
 * Outgoing commands go through the lazily created invoker. The invoker resolves the manager once
 * and returns null whenever the manager or its execute method could not be found. Incoming binder
 * transactions carry a type and a bundle, and the bundle's string value is handed to the callback
 * on the holder's shared helper instance.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class GameWatchHelper {
    /**
     * The binder reads this field through the holder's shared instance, so it must be set on that
     * instance to receive content.
     */
    public ContentCallback contentCallback;

    /**
     * Sends a "turbo" command with a fixed 0 in the second argument slot, so the args are (code,
     * 0, value, extra). Returns the first result element, or 0 when the invoker yields null or an
     * empty array, which also happens when the manager is unavailable.
     */
    public static Object executeTurbo(int code, int value, String extra) {
        Object result = 1;
        try {
            Object[] results = GameWatchInvoker.getInstance().execute("turbo", code, 0, value, extra);
            if (results == null || results.length <= 0) {
                return 0;
            }
            result = results[0];
        } catch (Exception e) {}
        return result;
    }

    public final class GameWatchBinder extends Binder {
        public GameWatchBinder() {
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only transaction code 1 is handled here; every other code falls back to Binder's
            // default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // The int must be read before the bundle, matching the order in which the sender wrote
            // them.
            int type = data.readInt();
            Bundle bundle = new Bundle();
            bundle.readFromParcel(data);
            ContentCallback callback = HelperHolder.INSTANCE.contentCallback;
            if (callback != null) {
                String value;
                // Types 2, 32 and 16 are forwarded alike. Any other type, or a missing or empty
                // value, is consumed without a callback but still gets a normal reply.
                if (type == 2) {
                    value = bundle.getString("value");
                    if (!TextUtils.isEmpty(value)) {
                        callback.onContent(value);
                    }
                } else if (type == 32) {
                    value = bundle.getString("value");
                    if (!TextUtils.isEmpty(value)) {
                        callback.onContent(value);
                    }
                } else if (type == 16) {
                    value = bundle.getString("value");
                    if (!TextUtils.isEmpty(value)) {
                        callback.onContent(value);
                    }
                }
            }
            reply.writeNoException();
            return true;
        }
    }

    // Reflective access to the system GameWatchManager; calls return null when it is unavailable.
    public static final class GameWatchInvoker {
        public static GameWatchInvoker instance;
        public Object manager = null;
        public Method executeMethod = null;

        public static GameWatchInvoker getInstance() {
            if (instance == null) {
                synchronized (GameWatchInvoker.class) {
                    if (instance == null) {
                        instance = new GameWatchInvoker();
                    }
                }
            }
            return instance;
        }

        public final Object[] execute(String command, Object... args) {
            Object target = manager;
            if (target != null) {
                Method method = this.executeMethod;
                if (method != null) {
                    try {
                        // The args array is passed as the single Object[] parameter of the
                        // reflected execute(String, Object[]), not spread. A thrown error is
                        // printed and becomes null.
                        return (Object[]) method.invoke(target, command, args);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Any lookup failure is swallowed, leaving manager or executeMethod null, so execute
         * returns null for every command.
         */
        public GameWatchInvoker() {
            try {
                Class managerClass = Class.forName("com.vivo.gamewatch.common.GameWatchManager");
                manager = managerClass.getMethod("getInstance", null).invoke(managerClass, null);
                executeMethod = managerClass.getMethod("execute", String.class, Object[].class);
            } catch (Throwable e) {}
        }
    }

    public static final class HelperHolder {
        /**
         * Created eagerly with the holder class, so every reference sees the same helper.
         */
        public static GameWatchHelper INSTANCE = new GameWatchHelper();
    }
}
