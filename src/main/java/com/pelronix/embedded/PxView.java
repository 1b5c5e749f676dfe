package com.pelronix.embedded;

import android.content.Context;
import android.view.View;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * The engine's view over the game UI. It keeps its flags and URL and hands them to the engine while it
 * is attached to a window; detaching drops the engine's view.
 */
public class PxView extends View {
    private boolean mBNativeView;
    private boolean mBCoreAsync;
    private String mStrUrl;
    private int mViewId = 0;

    public PxView(Context context) {
        super(context);
    }

    public void InitPxView(boolean bNativeView, boolean bCoreAsync) {
        mBNativeView = bNativeView;
        mBCoreAsync = bCoreAsync;
    }

    public void LoadUrl(String strUrl) {
        mStrUrl = strUrl;
        if (mViewId > 0) {
            PxEmbedNative.ViewLoadUrl(mViewId, strUrl);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewId = PxEmbedNative.CreateView(mBNativeView, mBCoreAsync);
        if (mStrUrl != null) {
            LoadUrl(mStrUrl);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mViewId > 0) {
            PxEmbedNative.DestroyView(mViewId);
            mViewId = 0;
        }
    }
}
