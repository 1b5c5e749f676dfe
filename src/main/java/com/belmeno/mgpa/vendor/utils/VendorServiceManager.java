/*
 * Finds, binds and holds the vendor binder service for one client. bindVendorService resolves the
 * service action among system apps and binds the first match. When it connects, the binder is
 * wrapped as IVendorService, given the client token and told the app is in the foreground, and
 * then the BindCallback runs. While connected, a lifecycle tracker reports foreground changes to
 * the service as activities start and stop; disconnect clears the service and removes the tracker.
 * supportState starts at -1 and is never written by this class.
 */
package com.belmeno.mgpa.vendor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VendorServiceManager {
    public Application application;
    public String serviceAction = null;
    public String interfaceName = null;
    public String callbackName = null;
    public BindCallback bindCallback = null;
    public IVendorService remoteService = null;
    /**
     * The same Binder object is passed to init on each connection.
     */
    public Binder clientToken = new Binder();
    public int supportState = -1;
    public ForegroundTracker lifecycleCallbacks = new ForegroundTracker();
    public VendorServiceConnection serviceConnection = new VendorServiceConnection();

    public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Started activities in start order. Duplicates are kept, one entry per onActivityStarted
         * call.
         */
        public ArrayList<Activity> foregroundActivities = new ArrayList<>();

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityDestroyed(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityPaused(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityResumed(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public ForegroundTracker() {
        }

        /**
         * After the add, the list is never empty, so this always reports true.
         */
        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityStarted(Activity activity) {
            this.foregroundActivities.add(activity);
            IVendorService service = VendorServiceManager.this.remoteService;
            if (service != null) {
                try {
                    service.setForeground(!this.foregroundActivities.isEmpty());
                } catch (RemoteException unused) {
                }
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public final void onActivityStopped(Activity activity) {
            // Removes only the first entry whose local class name matches, not the same instance.
            // Two started MainActivity instances give two entries; one stop leaves one, so
            // setForeground(true) is still sent.
            Iterator<Activity> it = this.foregroundActivities.iterator();
            while (it.hasNext()) {
                if (it.next().getLocalClassName().equals(activity.getLocalClassName())) {
                    it.remove();
                    break;
                }
            }
            IVendorService service = VendorServiceManager.this.remoteService;
            if (service != null) {
                try {
                    service.setForeground(!this.foregroundActivities.isEmpty());
                } catch (RemoteException unused) {
                }
            }
        }
    }

    public final class VendorServiceConnection implements ServiceConnection {
        public VendorServiceConnection() {
        }

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Writes the static descriptor shared by all instances before the lookup, so the last
            // manager to connect decides which descriptor is used.
            String descriptor = IVendorService.Stub.descriptor = VendorServiceManager.this.interfaceName;
            IVendorService service;
            if (binder == null) {
                service = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(descriptor);
                // A local implementation in this process is used directly; otherwise calls go
                // through a Proxy on the binder.
                service = localInterface instanceof IVendorService ? (IVendorService) localInterface : new IVendorService.Stub.Proxy(binder);
            }
            VendorServiceManager.this.remoteService = service;
            if (VendorServiceManager.this.remoteService != null) {
                try {
                    LogUtil.print("binder action: %s , aidl version: %s", VendorServiceManager.this.serviceAction, VendorServiceManager.this.remoteService.getInterfaceVersion());
                    // A RemoteException in any of these three calls skips the rest of them, but
                    // the tracker is still registered and the callback still runs.
                    VendorServiceManager.this.remoteService.init(VendorServiceManager.this.clientToken);
                    VendorServiceManager.this.remoteService.setForeground(true);
                } catch (RemoteException unused) {
                    LogUtil.error("vendor binder run remote exception!");
                }
                // Each connect registers the tracker, and onServiceDisconnected removes it.
                VendorServiceManager.this.application.registerActivityLifecycleCallbacks(VendorServiceManager.this.lifecycleCallbacks);
                // With a null binder none of this runs, so the callback never fires and the bridge
                // relies on its timeout.
                if (VendorServiceManager.this.bindCallback != null) {
                    VendorServiceManager.this.bindCallback.bindCallBack();
                }
            }
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
            LogUtil.print("vendor binder ipc disconnected!");
            // Clearing the field makes later calls skip the service until onServiceConnected runs
            // again.
            VendorServiceManager.this.remoteService = null;
            VendorServiceManager.this.application.unregisterActivityLifecycleCallbacks(VendorServiceManager.this.lifecycleCallbacks);
        }
    }

    public VendorServiceManager(int mode) {
        // Mode 1 picks the v1_0 action and descriptors; any other value, such as 2, picks the
        // vendorsdk v2_0 ones.
        if (mode == 1) {
            this.serviceAction = "com.tencent.tgpa.SERVER";
            this.interfaceName = "com.tencent.tgpa.v1_0.ITGPAServer";
            this.callbackName = "com.tencent.tgpa.v1_0.ICallBack";
            return;
        }
        this.serviceAction = "com.belmeno.mgpa.VENDORSDK_SERVER";
        this.interfaceName = "com.belmeno.mgpa.vendorsdk.v2_0.ITGPAServer";
        this.callbackName = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";
    }

    public final void bindVendorService(Context context, BindCallback bindCallback) {
        // The application is kept for registering lifecycle callbacks. If the application context
        // is not an Application, this throws ClassCastException.
        this.application = (Application) context.getApplicationContext();
        this.bindCallback = bindCallback;
        Intent intent = new Intent(this.serviceAction);
        // MATCH_SYSTEM_ONLY: only services from system apps are found.
        List<ResolveInfo> services = this.application.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_SYSTEM_ONLY);
        ComponentName componentName = null;
        if (services != null && services.size() > 0) {
            // Only the first match is used when several system services answer the action.
            ServiceInfo serviceInfo = services.get(0).serviceInfo;
            componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        } else {
            LogUtil.print("can't find vendor server in this device!");
        }
        if (componentName != null) {
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(componentName);
            try {
                // A refused bind gets no connect callback, and an exception is only logged.
                this.application.bindService(explicitIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception unused) {
                LogUtil.error("bind vendor service failed!");
            }
        }
    }

    public final String querySupportStrategy() {
        IVendorService service;
        String strategy = null;
        // Returns null unless the state is 0 and a service is bound, and also on a
        // RemoteException.
        if (this.supportState == 0 && (service = this.remoteService) != null) {
            try {
                strategy = service.getSupportStrategy();
            } catch (RemoteException unused) {
                return null;
            }
        }
        return strategy;
    }
}
