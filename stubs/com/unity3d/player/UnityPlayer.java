// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): the engine is not rebuilt.
// A plain FrameLayout that the game activity shows; UnitySendMessage prints each message that
// the Java side sends to Unity's C# objects on standard output, where the console shows it.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static android.app.Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
        System.out.flush();
    }
}
