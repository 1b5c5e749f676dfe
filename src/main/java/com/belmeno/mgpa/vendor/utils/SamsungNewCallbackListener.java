/*
 * Receives callbacks from the newer game service helper. Result callbacks are only logged, while
 * system callbacks pass the temperature state to the owner's listener as a TEMPERATURE_LEVEL
 * string.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.Locale;

public final class SamsungNewCallbackListener implements GameServiceHelper.Listener {
    public final SamsungContext owner;

    public SamsungNewCallbackListener(SamsungContext owner) {
        this.owner = owner;
    }

    @Override
    public final void resultCallBack(int dataId, int result) {
        LogUtil.debug(String.format(Locale.ENGLISH, "samsung callback data id: %d , result: %d", dataId, result));
    }

    @Override
    public final void systemCallBack(int tempState) {
        // owner.listener must be set before callbacks arrive; a state of 2 is reported as "2".
        owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(tempState));
    }
}
