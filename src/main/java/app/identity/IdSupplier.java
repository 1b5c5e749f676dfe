package app.identity;

import android.content.Context;

/**
 * A source of device ids (AAID/OAID) on one maker's devices: set up with init, asked with
 * requestIds, which answers through the IdCallback.
 */
public interface IdSupplier {
    boolean isAvailable();

    void onResume();

    void onPause();

    void init(Context context, IdCallback callback);

    void requestIds();
}
