package app.permission.model;

/**
 * One instance goes to both the share setup and the channel's init in SdkManager.init.
 */
public interface InitCallback {
    public void onSuccess(ShareResult result);

    public void onFailure(PayResult result);
}
