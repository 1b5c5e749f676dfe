/*
 * Forwards each call to the remote service held by VendorServiceManager. remoteService is read
 * again on every call, so a service bound after construction is picked up. getSupportState alone
 * writes back into the manager, caching its answer in supportState. bind and registerGameCallback
 * wrap the protected bindService and registerCallback, which the v1 subclass reuses with its own
 * callback types.
 */
package com.belmeno.mgpa.vendorsdk.v2_0;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.utils.BindCallback;
import com.belmeno.mgpa.vendor.utils.IVendorService;
import com.belmeno.mgpa.vendor.utils.VendorServiceManager;

/**
 * Client of the v2 vendor service (the v1 client extends it): a thin wrapper over
 * VendorServiceManager(version), which does the binding. Calls before the service is bound, or
 * failing remotely, answer -1 / null.
 */
public class TGPAManager {
    private final VendorServiceManager serviceManager;

    public TGPAManager() {
        // Version 2 selects the v2 service, and the v1 subclass passes 1 through the protected
        // constructor.
        this(2);
    }

    protected TGPAManager(int version) {
        serviceManager = new VendorServiceManager(version);
    }

    public void bind(Context context, ServerBindCallback callback) {
        // A null callback stays null, because a method reference on a null receiver would throw
        // NullPointerException.
        bindService(context, callback == null ? null : callback::bindCallBack);
    }

    protected void bindService(Context context, BindCallback callback) {
        serviceManager.bindVendorService(context, callback);
    }

    public int getSupportState() {
        // A local copy keeps the null check and the call on the same reference even if the field
        // is reassigned in between.
        IVendorService service = serviceManager.remoteService;
        if (service != null) {
            try {
                serviceManager.supportState = service.getSupportState();
            } catch (RemoteException ignored) {
                // the last state is kept
            }
        } else {
            // With no service the cache is reset to -1 instead of returning an earlier answer.
            serviceManager.supportState = -1;
        }
        return serviceManager.supportState;
    }

    public String getSupportStrategy() {
        IVendorService service = serviceManager.remoteService;
        try {
            return service == null ? null : service.getSupportStrategy();
        } catch (RemoteException e) {
            return null;
        }
    }

    public void registerGameCallback(com.belmeno.mgpa.vendorsdk.v2_0.ICallBack callback) {
        registerCallback(callback);
    }

    /**
     * Taking IInterface lets both the v1 and the v2 callback types register through this one path.
     */
    protected void registerCallback(IInterface callback) {
        IVendorService service = serviceManager.remoteService;
        if (service != null) {
            try {
                service.registerCallback(callback);
            } catch (RemoteException ignored) {
                // no events then
            }
        }
    }

    public String getSystemData(int key, String param) {
        IVendorService service = serviceManager.remoteService;
        try {
            return service == null ? null : service.getSystemData(key, param);
        } catch (RemoteException e) {
            return null;
        }
    }

    public void updateGameInfo(String gameInfo) {
        // Unlike the bridges, there is no length check here: any string, null included, goes to
        // the service once it is bound.
        IVendorService service = serviceManager.remoteService;
        if (service != null) {
            try {
                service.updateGameInfo(gameInfo);
            } catch (RemoteException ignored) {
                // dropped
            }
        }
    }
}
