/*
 * Builds a white vertical LinearLayout in code: a WebView that takes the remaining height, then a
 * row of equal-width buttons. Each button click reports its Action to the listener with an empty
 * schema. The WebView follows its host through onPause, onResume and onDestroy. For non-URL
 * content the stored file is read and decrypted inside the constructor.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.io.File;

/**
 * Shows one popup: its content in a WebView (the decrypted stored file for RICH_TEXT/HTML, the uri
 * for URL), and below it the buttons confirm (COMMIT), cancel (CANCEL) and, for a CAN_SKIP window,
 * skip (SKIP). Each button carries its Action as tag.
 */
public class MSDKPopupDialogLayout implements IMSDKDialogLayout {

    public interface OnActionListener {
        void onAction(IMSDKPopupWindowCallback.Action action, String schema);
    }

    private final LinearLayout root;
    private final WebView webView;

    public MSDKPopupDialogLayout(Context context, MSDKPopupConfig config, OnActionListener listener) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);

        webView = new WebView(context);
        // Every content type other than URL takes the file branch, so RICH_TEXT and HTML both read
        // getPopupFilePath. MSDKPopupManager only builds this layout after shouldPopup has called
        // checkLegality.
        if (config.contentType == MSDKPopupConfig.ContentType.URL) {
            webView.loadUrl(config.uri);
        } else {
            String content = MSDKCryptUtils.decrypt(context, FileUtils.read(new File(config.getPopupFilePath(context))));
            // With a null base URL, the decrypted HTML loads with no origin for resolving relative
            // links.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        // A height of 0 with weight 1 lets the WebView fill whatever space the button row leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // From left to right the buttons are skip (CAN_SKIP only), cancel and confirm. Each has
        // weight 1, so two or three buttons split the width evenly.
        if (config.windowType == MSDKPopupConfig.WindowType.CAN_SKIP) {
            addButton(buttons, "msdkpopup_skip", IMSDKPopupWindowCallback.Action.SKIP, listener);
        }
        addButton(buttons, "msdkpopup_cancel", IMSDKPopupWindowCallback.Action.CANCEL, listener);
        addButton(buttons, "msdkpopup_confirm", IMSDKPopupWindowCallback.Action.COMMIT, listener);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void addButton(LinearLayout parent, String textName,
                                  final IMSDKPopupWindowCallback.Action action, final OnActionListener listener) {
        Button button = new Button(parent.getContext());
        int textId = ResUtils.getStringId(parent.getContext(), textName);
        // A missing string resource gives id 0, and the label then falls back to the enum name,
        // such as COMMIT.
        button.setText(textId != 0 ? parent.getContext().getString(textId) : action.name());
        button.setTag(action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(action, "");
                }
            }
        });
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    public View getLayout() {
        return root;
    }

    @Override
    public void removeFromParent() {
        // Detaching the view lets the same layout be added to a new parent without the error
        // Android raises for a child that already has a parent.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }
}
