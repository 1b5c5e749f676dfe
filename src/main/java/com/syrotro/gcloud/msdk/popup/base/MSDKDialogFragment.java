/*
 * Hosts a pluggable IMSDKDialogLayout view inside a full-screen, non-cancelable dialog with an
 * optional image or colour background. onCreate records the fragment in a static slot and picks
 * the dialog style. onCreateView inflates a RelativeLayout container, attaches the statically held
 * dialog layout and configures the window. Pause, resume and dismiss are forwarded to that layout.
 * The layout and current instance are static and so shared by every fragment of this class, while
 * the background settings and shown flag belong to each object and survive recreation through the
 * saved-state bundle.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKWindowUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.ScreenUtils;

public class MSDKDialogFragment extends DialogFragment {
	/**
	 * Values for bgResType: with BG_IMAGE_RES bgRes is a drawable resource id, with BG_COLOR it is
	 * a colour int, and any other value leaves the background unchanged.
	 */
	public static int BG_IMAGE_RES = 1;
	public static int BG_COLOR = 2;
	
	/**
	 * Set in onCreate and cleared in dismiss, so getInstance reuses a fragment only while one is
	 * created and not yet dismissed.
	 */
	private static MSDKDialogFragment instance = null;	
	private static final String MSDK_DIALOG_LAYOUT = "msdkpopup_dialog_fragment_layout";

	/**
	 * Static, so the view content outlives any single fragment object and a later fragment
	 * attaches whatever was last loaded.
	 */
	private static IMSDKDialogLayout dialogLayout;
	/**
	 * Container inflated in onCreateView and null before then; background and layout set earlier
	 * are applied when the view is built.
	 */
	private RelativeLayout layout;	
	private boolean isShowed = false;
	/**
	 * -1 means no background has been chosen.
	 */
	private int bgResType = -1;
	private int bgRes = 0;
	public MSDKDialogFragment() {
	}
	
	public static MSDKDialogFragment getInstance() {
		return instance == null ? new MSDKDialogFragment() : instance;
	}
	
	private void updateDialogBg() {
		// 背景
		if (this.layout != null) {
			if (this.bgResType == BG_IMAGE_RES) {
				this.layout.setBackgroundResource(this.bgRes);
			} else if (this.bgResType == BG_COLOR) {
				this.layout.setBackgroundDrawable(new ColorDrawable(this.bgRes));
			}
		}
	}
	
	private void updateDialogConfig() {
		Activity activity = getActivity();
		// Relies on the dialog already existing, which DialogFragment ensures before onCreateView
		// when it shows as a dialog.
		Window dialogWindow = getDialog().getWindow();
		// The full-screen flag follows the activity only where ScreenUtils reports support;
		// otherwise the window's flag is left as it is.
		if(ScreenUtils.isSystemFullScreenSupport(activity)){
			if(ScreenUtils.isFullScreen(activity)){
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else{
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		// 背景
		updateDialogBg();
		// 去除window覆盖
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 	
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		// 动画
		int animId = ResUtils.getStyleId(activity, "MSDKPopupDialogWindowAnim");	
		dialogWindow.setWindowAnimations(animId);
		// 不可取消
		setCancelable(false);
		// Copying the activity's system UI visibility flags keeps the bars hidden or shown the
		// same way while the dialog is on top.
		int uiOption = activity.getWindow().getDecorView().getSystemUiVisibility();
		dialogWindow.getDecorView().setSystemUiVisibility(uiOption);	
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		// MATCH_PARENT in both directions makes the dialog cover the whole screen.
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(layoutParams);
		// 去除标题和标题分割线
		try {
			// 去除标题分割线
			int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);  
			// If either view is not found, findViewById returns null and the call on it throws;
			// the catch logs this and the remaining steps are skipped.
			View divider = getDialog().findViewById(dividerId);
			divider.setBackgroundColor(Color.TRANSPARENT);
			divider.setVisibility(View.GONE);	
			// 去除Title
			int titleId = activity.getResources().getIdentifier("android:id/title", null, null); 			
			getDialog().findViewById(titleId).setVisibility(View.GONE);
		}catch(Exception err) {
			MSDKPopupLog.d(err.toString());
		}
	}

	@Override
	public void dismiss() {
		// super.dismiss is only attempted while attached, but the state reset below runs either
		// way.
		if(getFragmentManager()!=null){
			try{
				super.dismiss();
			}catch (Exception e){
				MSDKPopupLog.d(e.toString());
			}
		}
		this.isShowed = false;
		MSDKDialogFragment.instance = null;			
		// dialogLayout itself stays set, so the next fragment shown reattaches the same view.
		if(dialogLayout!=null) dialogLayout.onDestroy();
	}

	public void loadLayout(IMSDKDialogLayout dialogLayout) {	
		MSDKDialogFragment.dialogLayout = dialogLayout;
		if (MSDKDialogFragment.dialogLayout != null && this.layout != null) {
			View view = MSDKDialogFragment.dialogLayout.getLayout();
			// The swap is skipped when the view is already in this container; otherwise the view
			// is detached from any old parent first, since a view that has a parent cannot be
			// added elsewhere.
			if (view.getParent() != this.layout) {
				this.layout.removeAllViews();
				MSDKDialogFragment.dialogLayout.removeFromParent();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				);
				this.layout.addView(view, layoutParams);
			}
		}
		if (this.layout != null) {
			this.layout.invalidate();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setStyle(DialogFragment.STYLE_NORMAL, ResUtils.getStyleId(getActivity(), "MSDKPopupDefaultDialog"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							ViewGroup container, Bundle savedInstanceState) {		

		this.layout = (RelativeLayout)inflater.inflate(
			ResUtils.getLayoutId(getActivity(), MSDK_DIALOG_LAYOUT),
			null
		);
		
		// 装载layout
		if (dialogLayout != null) {
			// Detach first because the same static view may still belong to a previous fragment's
			// container.
			dialogLayout.removeFromParent();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			);
			this.layout.addView(dialogLayout.getLayout(), layoutParams);
		}
		
		// update dialog 配置
		updateDialogConfig();
				
		return layout;		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(dialogLayout!=null) {
			dialogLayout.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if (dialogLayout != null) {
			dialogLayout.onResume();
		}	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState!=null){
			// These keys must match the ones read in onViewStateRestored.
			outState.putBoolean("isShowed", this.isShowed);
			outState.putInt("bgResType", this.bgResType);
			outState.putInt("bgRes", this.bgRes);
		}
	}

	@Override
	public void onStart() {
		Dialog dialog = getDialog();

		if(dialog != null) {
			// The window goes to focusNotAle before super.onStart shows the dialog and to
			// clearFocusNotAle after it, so whatever the first sets is in place only across the
			// show.
			MSDKWindowUtils.focusNotAle(dialog.getWindow());
		}
		super.onStart();
		
		if(dialog != null) {
			MSDKWindowUtils.clearFocusNotAle(dialog.getWindow());
		}		
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState!=null){
			this.isShowed = savedInstanceState.getBoolean("isShowed", false);
			this.bgResType = savedInstanceState.getInt("bgResType", -1);
			this.bgRes = savedInstanceState.getInt("bgRes", 0);
			// The container is rebuilt on recreation, so the restored background has to be applied
			// again.
			updateDialogBg();
		}
	}
	
	// 设置背景
	public void setBackgroundRes(int bgResType, int bgRes) {
		this.bgResType = bgResType;
		this.bgRes = bgRes;
		updateDialogBg();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// isShowed blocks a second show on the same object until dismiss resets it; because it is
		// set before super.show, a show that throws still leaves the flag set.
		if (!this.isShowed) {
			this.isShowed = true;			
			try{
				super.show(manager, tag);
			}catch (Exception e){
				MSDKPopupLog.d(e.toString());
			}
		}
	}
}
