package app.identity;

/**
 * Receives the answer of an IdSupplier: whether the device supports the ids, the AAID, the OAID,
 * and a flag the supplier sets (false when the ids come straight from the device).
 */
public interface IdCallback {
    void onIdsResult(boolean supported, String aaid, String oaid, boolean flag);
}
