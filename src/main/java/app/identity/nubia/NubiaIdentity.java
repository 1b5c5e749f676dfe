/*
 * Holds the content URI used by every NubiaIdProvider call.
 */
package app.identity.nubia;

import android.net.Uri;

public abstract class NubiaIdentity {
    public static final Uri identityUri = Uri.parse("content://cn.nubia.identity/identity");
}
