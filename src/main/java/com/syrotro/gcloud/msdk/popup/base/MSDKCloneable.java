/*
 * Declares clone as returning T, so copies need no cast.
 */
package com.syrotro.gcloud.msdk.popup.base;

public interface MSDKCloneable<T> {
    T clone();
}
