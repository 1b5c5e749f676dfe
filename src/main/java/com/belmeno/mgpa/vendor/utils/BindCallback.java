/*
 * Single-method callback interface whose bindCallBack takes no arguments and returns nothing.
 */
package com.belmeno.mgpa.vendor.utils;

public interface BindCallback {
    void bindCallBack();
}
