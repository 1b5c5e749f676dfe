package com.tencent.tmgp.plugin;

import android.content.Context;

import com.ace.gshell.AceApplication;

import app.permission.model.SdkManager;

public class NGameApplication extends AceApplication {

        private static Context appContext;
        
        @Override
        public void onCreate() 
        {
            super.onCreate();
            // appContext is only set here, so it stays null until onCreate runs.
            appContext = getApplicationContext();
            SdkManager.getInstance().onApplicationCreate(this);
        }

        @Override
        public void onTerminate()
        {
                // The SDK is notified before super.onTerminate, the reverse of the order used in
                // onCreate.
                SdkManager.getInstance().onApplicationTerminate(this);
                super.onTerminate();   
        }
}
