/*
 * Shares text and an optional image to Weibo from a short-lived activity and relays the outcome to
 * ShareManager. onCreate reads the text and a byte-encoded image path from the intent extras,
 * builds a WeiboMultiMessage, and sends it through the IWBAPI held by ShareManager. Weibo's answer
 * comes back through onNewIntent or onActivityResult, which pass it to doResultIntent. That call
 * leads to onComplete, onCancel or onError, which report a code and close the activity. A
 * two-second fallback closes the activity if no answer came and SdkManager no longer lists the
 * SDK's share screen.
 */
package com.tencent.tmgp.sdk.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

import app.device.DeviceUtils;
import app.permission.model.SdkManager;
import app.permission.model.ShareManager;

public class WBShareActivity extends Activity implements WbShareCallback {
	
	/**
	 * Each of the three share callbacks sets this, so the delayed fallback does not finish an
	 * activity that already reported.
	 */
	private boolean responded = false;
	private Handler handler = null;
	private Runnable finishRunnable = null;
	
	/**
	 * Called from onDestroy so a pending fallback Runnable never fires for a destroyed activity.
	 */
	private void cancelFinishTask() {
		if (handler != null && finishRunnable != null) {
			handler.removeCallbacks(finishRunnable);
			handler = null;
		}
	}
	
	// Closes this activity if no share callback arrived and Weibo's share screen is gone
	private void scheduleFinish() {
		// Posts to the main looper, so the check runs on the UI thread two seconds after
		// shareMessage returns.
		handler = new Handler(Looper.getMainLooper());
		finishRunnable = new Runnable() {
			
			@Override
			public void run() {
				handler = null;
				// Finishes only when SdkManager still lists this activity and lists no activity
				// with the Weibo ShareTransActivity name; otherwise the fallback does nothing and
				// is not rescheduled.
				if (!responded) {
					if (SdkManager.getInstance().containsActivity(WBShareActivity.this)
							&& !SdkManager.getInstance().hasActivityNamed("com.sina.weibo.sdk.share.ShareTransActivity")) {
						Log.i("NSDK.WBShareActivity", "finish WBShareActivity");
						finish();
					}
				}
			}
		};
		handler.postDelayed(finishRunnable, 2000);
	}

	private void sendMultiMessage(String text, String imgpath) {
		Log.i("NSDK.WBShareActivity", "sendMultiMessage imgPath:" + imgpath);
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if(!DeviceUtils.isBlank(text)){
			TextObject textObject = new TextObject();
			// Splitting at most once on the first '|' turns "Title|body|more" into title "Title"
			// and text "body|more"; text without '|' keeps an empty title and the whole string as
			// text.
			String[] strs = text.split("\\|", 2);
			String title = "";
			String textStr = text;
			if(strs != null && strs.length > 1){
				title = strs[0];
				textStr = strs[1];
			}
			textObject.title = title;
			textObject.text = textStr;
			weiboMessage.textObject = textObject;
		}
		if(!DeviceUtils.isBlank(imgpath)){
			Bitmap img = BitmapFactory.decodeFile(imgpath);
			if(img == null){
				// An unreadable image fails the share as a missing one does.
				ShareManager.getInstance().notifyResult(11, null);
				finish();
				return;
			}
			// Passes a limit of 2*1024*1024 = 2097152 bytes; the bitmap is recycled right after
			// because only the returned bytes are kept.
			byte[] bmpData = DeviceUtils.compressBitmapToSize(img, 2*1024*1024, true);
			img.recycle();
			ImageObject imageObject = new ImageObject();
			imageObject.imageData = bmpData;
			weiboMessage.imageObject = imageObject;
		}
		IWBAPI wbapi = ShareManager.getInstance().getWeiboApi();
		if(wbapi != null){
			Log.i("NSDK.WBShareActivity", "shareMessage");
			wbapi.shareMessage(this, weiboMessage, false);
			// The fallback is armed only after a send; with no API the activity finishes without
			// notifying ShareManager.
			scheduleFinish();
		}
		else{
			Log.i("NSDK.WBShareActivity", "wbapi null");
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("NSDK.WBShareActivity", "onActivityResult");
		IWBAPI wbapi = ShareManager.getInstance().getWeiboApi();
		if(wbapi != null){
			// Both this and onNewIntent give the returned intent to doResultIntent with this
			// activity as the callback, which leads into onComplete, onCancel or onError.
			wbapi.doResultIntent(data, this);
		}
	}

	@Override
	public void onCancel() {
		Log.i("NSDK.WBShareActivity", "onWbShareCancel");
		responded = true;
		ShareManager.getInstance().notifyResult(182, null);
		finish();
	}

	@Override
	public void onComplete() {
		Log.i("NSDK.WBShareActivity", "onWbShareSuccess");
		responded = true;
		ShareManager.getInstance().notifyResult(180, null);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("NSDK.WBShareActivity", "onCreate");
		super.onCreate(savedInstanceState);
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle args = getIntent().getExtras();
			if(args.containsKey("key_text") || args.containsKey("key_image_path")){
				String text = null;
				String imgpath = null;
				if(args.containsKey("key_text")){
					text = args.getString("key_text");
				}
				if(args.containsKey("key_image_path")){
					byte[] bytes = args.getByteArray("key_image_path");
					// The image path arrives as a byte array and becomes a String in the platform
					// default charset.
					imgpath = new String(bytes);
				}
				sendMultiMessage(text, imgpath);
			}
			else if(args.containsKey("_weibo_resp_errcode")){
				// Extras that carry a Weibo response code but no share content are treated as a
				// returning result and routed through onNewIntent.
				onNewIntent(getIntent());
			}
			else{
				finish();
			}
		}
		else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelFinishTask();
		Log.i("NSDK.WBShareActivity", "onDestroy");
	}

	@Override
	public void onError(com.sina.weibo.sdk.common.UiError error) {
		Log.i("NSDK.WBShareActivity", "onWbShareFail");
		responded = true;
		// Passes the SDK's error message with code 181; success uses 180 and cancel uses 182, both
		// with no message.
		ShareManager.getInstance().notifyResult(181, error.errorMessage);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("NSDK.WBShareActivity", "onNewIntent");
		super.onNewIntent(intent);
		IWBAPI wbapi = ShareManager.getInstance().getWeiboApi();
		if(wbapi != null){
			wbapi.doResultIntent(intent, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("NSDK.WBShareActivity", "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("NSDK.WBShareActivity", "onStop");
	}

}
