package com.syrotro.gcloud.msdk.popup;

/**
 * Result of a popup: how it was closed, and the schema that came with it.
 */
public interface IMSDKPopupWindowCallback {

    enum Action {
        ERROR(-1),
        SKIP(0),
        COMMIT(1),
        CANCEL(2),
        ;

        public int id;

        Action(int _id) {
            this.id = _id;
        }
    }

    void onComplete(Action action, String schema);
}
