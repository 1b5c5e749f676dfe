/*
 * Abstract base type that declares only an empty public constructor.
 */
package com.syrotro.gcloud.msdk.core.policy;

public abstract class MSDKPolicyBase {

    public MSDKPolicyBase(){

    }

}
