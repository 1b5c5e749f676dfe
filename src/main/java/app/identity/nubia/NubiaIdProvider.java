/*
 * Implements IdSupplier by calling methods on the content provider at NubiaIdentity.identityUri
 * through ContentProviderClient.call. init must run first to store the context and callback.
 * requestIds then checks support and fetches two identifiers in turn, and passes all three results
 * to the callback in one call. Each provider call expects a result bundle whose "code" is 0 on
 * success; otherwise the bundle's "message" is logged and the value stays false or null.
 * Exceptions are printed and swallowed, so failures show up only as those default values.
 */
package app.identity.nubia;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.BaseBundle;
import app.identity.AppIdentity;
import app.identity.IdCallback;
import app.identity.IdSupplier;
import app.log.NubiaLog;

public class NubiaIdProvider implements IdSupplier {

    private Context context;
    private IdCallback callback;

    /**
     * Acquires an unstable client, calls "isSupport" and releases the client before reading the
     * bundle. It returns false when "code" is absent (read as -1) or non-zero, or when anything
     * throws, for example when init has not stored a context, or when no provider matches the URI
     * and the client is null.
     */
    public boolean isSupported() {
        boolean result = false;
        ContentProviderClient client = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
            BaseBundle extras = client.call("isSupport", null, null);
            client.release();
            int code = extras.getInt("code", -1);
            if (code == 0) {
                // With code 0, a bundle that lacks "issupport" counts as supported, because the
                // default is true.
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

    /**
     * Must be called before requestIds or isSupported, since both dereference the stored context.
     */
    @Override
    public void init(Context context, IdCallback appIdsUpdater) {
        this.context = context;
        this.callback = appIdsUpdater;
    }

    @Override
    public void requestIds() {
        // The field is read once into a local; with no callback set, no provider call is made at
        // all.
        IdCallback callback = this.callback;
        if(callback != null){

            // Support is checked by its own provider call, separate from the two identifier calls
            // below.
            final boolean isSupport = isSupported();
            String aaid = null;
            String oaid = null;

            // The package identifier is passed as the argument to getAAID only; getOAID below is
            // called with a null argument.
            String arg = AppIdentity.getPackageIdentifier(context);
            ContentProviderClient client = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
                BaseBundle extras = client.call("getAAID", arg, null);
                client.release();
                int code = extras.getInt("code", -1);
                if (code == 0){
                    aaid = extras.getString("");
                    NubiaLog.log("NubiaLog succeed:" + aaid);
                } else {
                    NubiaLog.log("NubiaLog failed:" + extras.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each identifier has its own try block, so a failed AAID call does not stop the OAID
            // request.
            try {
                ContentResolver resolver = context.getContentResolver();
                client = resolver.acquireUnstableContentProviderClient(NubiaIdentity.identityUri);
                BaseBundle extras = client.call("getOAID", null, null);
                client.release();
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

            // Runs once per requestIds even when both identifiers are null; the last argument is
            // always false here.
            callback.onIdsResult(isSupport, aaid, oaid, false);
        }
    }
}
