/*
 * Holds three consecutive integer resource identifiers as compile-time constants.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int firstResId = 2131099737;
    public static final int secondResId = 2131099738;
    public static final int thirdResId = 2131099739;

}
