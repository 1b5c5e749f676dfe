/*
 * Process-wide singleton that receives share and pay results from the SDK and forwards them to
 * Unity. Each callback serializes the result to JSON, logs it, may show a toast with a message
 * resolved from the code, and for selected codes calls the UnityCallback with a registered target
 * object and method. init must supply the Activity and UnityCallback first. The matching set*Info
 * call must also come before a forwarded result, or the forward throws NullPointerException.
 */
package com.tencent.tmgp.plugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.device.DeviceUtils;
import app.permission.model.InitCallback;
import app.permission.model.PayResult;
import app.permission.model.ResultMessages;
import app.permission.model.ShareResult;

public class PluginListener implements InitCallback 
{
    private Activity activity;
    private UnityCallback unityCallback;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PluginListener instance;

    private CallbackTarget loginInfo;
    private CallbackTarget shareInfo;
    private CallbackTarget bindInfo;
    private CallbackTarget pushInfo;
    private CallbackTarget payInfo;
    private CallbackTarget logoutInfo;
    /**
     * The only target with a default. All the others stay null until their setter runs.
     */
    private CallbackTarget initInfo = new CallbackTarget("GameManager","OnInitBack");
    private CallbackTarget exitInfo;

    private PluginListener()
    {

    }

    public static PluginListener getInstance() 
    {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) 
        {
            synchronized (PluginListener.class) 
            {
                if (instance == null) 
                {
                    instance = new PluginListener();
                }
            }
        }
        return instance;
    }

    private void showMessage(int code, String message) 
    {
        // ResultMessages chooses the text from the code and the SDK's own message.
        String msg = ResultMessages.getMessage(code, message);
        DeviceUtils.showToast(activity, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(ShareResult r) 
    {
        final String res = r.toJson();
        Log.d("unity.PluginListener", "onShareResult " + res);

        // isEnabled gates only the toast. Whether Unity is told depends on the code alone.
        if(r.isEnabled()) 
        {
            showMessage(r.getCode(), r.getMessage());
        }

        // Only code 180 reaches Unity. Other share results are just logged and possibly toasted.
        if(r.getCode() == 180)
        {
            unityCallback.execute(shareInfo.target,shareInfo.method,res);
        }
    }

    @Override
    public void onFailure(PayResult r) 
    {
        final String res = r.toJson();
        Log.d("unity.PluginListener", "onPayResult " + res);

        int code = r.getCode();
        // Code 130 never shows a toast, even when enabled, but it is still forwarded below.
        if (r.isEnabled() && code != 130) 
        {
            showMessage(code, r.getMessage());
        }

        // For example, code 133 with isEnabled true shows a toast and is forwarded. Code 131 only
        // shows a toast, and only if isEnabled is true.
        if(code == 130 || code == 133 || code == 135)
        {
          unityCallback.execute(payInfo.target,payInfo.method,res);  
        }
    }

    /**
     * Must precede any SDK callback. The Activity is kept for showing toasts.
     */
    public void init(Activity activity, UnityCallback callback) 
    {
        this.activity = activity;
        this.unityCallback = callback;
    }
    
    public void setBindInfo(String targetObj, String callbackName) 
    {
        bindInfo = new CallbackTarget(targetObj, callbackName);
    }
    
    public void setInitInfo(String targetObj, String callbackName) 
    {
        initInfo = new CallbackTarget(targetObj, callbackName);
    }

    public void setLoginInfo(String targetObj, String callbackName) 
    {
        loginInfo = new CallbackTarget(targetObj, callbackName);
    }

    public void setLogoutInfo(String targetObj, String callbackName) 
    {
        logoutInfo = new CallbackTarget(targetObj, callbackName);
    }
    
    public void setPayInfo(String targetObj, String callbackName) 
    {
        payInfo = new CallbackTarget(targetObj, callbackName);
    }

    public void setPushInfo(String targetObj, String callbackName) 
    {
        pushInfo = new CallbackTarget(targetObj, callbackName);
    }

    public void setShareInfo(String targetObj, String callbackName) 
    {
        shareInfo = new CallbackTarget(targetObj, callbackName);
    }

    public void setExitInfo(String targetObj, String callbackName) 
    {
        exitInfo = new CallbackTarget(targetObj, callbackName);
    }

    public interface UnityCallback 
    {
        void execute(String target, String method, String result);
    }

    /**
     * Inner non-static class, so each instance holds a reference to the listener. Its fields are
     * public and mutable.
     */
    public class CallbackTarget 
    {
        public String target;
        public String method;

        public CallbackTarget(String target, String method) 
        {
            this.target = target;
            this.method = method;
        }
    }

}
