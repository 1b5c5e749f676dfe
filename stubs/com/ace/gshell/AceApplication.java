// Stand-in for the ACE shell's Application base class (com.ace.gshell.AceApplication): the
// protection shell is not shipped, so this is a plain Application.
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
