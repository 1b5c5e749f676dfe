package app.identity.nubia;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import app.identity.AppIdentity;
import app.identity.IdCallback;
import app.identity.IdSupplier;
import app.log.NubiaLog;

public class NubiaIdProvider implements IdSupplier {

    private Context context;
    private IdCallback callback;

    public boolean isSupported() {
        boolean result = false;
        Context ctx = context;
        Uri contentUri = NubiaIdentity.identityUri;
        ContentProviderClient client = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
            BaseBundle extras = client.call("isSupport", null, null);
            if (sdkVersion >= Build.VERSION_CODES.N) {
                client.release();
            } else {
                client.release();
            }
            int code = extras.getInt("code", -1);
            if (code == 0) {
                result = extras.getBoolean("issupport", true);
                NubiaLog.log("NubiaLog succeed" );
            } else {
                String msg = extras.getString("message");
                NubiaLog.log("NubiaLog failed:" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void init(Context context, IdCallback appIdsUpdater) {
        this.context = context;
        this.callback = appIdsUpdater;
    }

    @Override
    public void requestIds() {
        IdCallback callback = this.callback;
        if(callback != null){

            final boolean isSupport = isSupported();
            String imei = null;
            String oaid = null;

            Context ctx = context;
            String arg = AppIdentity.getPackageIdentifier(ctx);
            Uri contentUri = NubiaIdentity.identityUri;
            ContentProviderClient client = null;
            int sdkVersion = Build.VERSION.SDK_INT;
            try {
                ContentResolver resolver = ctx.getContentResolver();
                client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
                BaseBundle extras = client.call("getAAID", arg, null);
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    client.release();
                } else {
                    client.release();
                }
                int code = extras.getInt("code", -1);
                if (code == 0){
                    imei = extras.getString("");
                    NubiaLog.log("NubiaLog succeed:" + imei);
                } else {
                    NubiaLog.log("NubiaLog failed:" + extras.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Context ctx1 = context;
            Uri contentUri1 = NubiaIdentity.identityUri;
            int sdkVersion1 = Build.VERSION.SDK_INT;
            try {
                ContentResolver resolver = ctx1.getContentResolver();
                client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
                BaseBundle extras = client.call("getOAID", null, null);
                if (sdkVersion1 >= Build.VERSION_CODES.N) {
                    client.release();
                } else {
                    client.release();
                }
                int code = extras.getInt("code", -1);
                if (code == 0){
                    oaid = extras.getString("");
                    NubiaLog.log("NubiaLog succeed:" + oaid);
                } else {
                    NubiaLog.log("NubiaLog failed:" + extras.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.onIdsResult(isSupport, imei, oaid, false);
        }
    }
}
