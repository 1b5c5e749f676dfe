/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.tencent.gcloud.httpdns;

public abstract class DnsRequestBase {
}
