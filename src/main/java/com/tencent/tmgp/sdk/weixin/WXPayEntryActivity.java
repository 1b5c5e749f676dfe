/*
 * Receives WeChat's payment response and passes it to ShareHelper. onCreate and onNewIntent give
 * the delivering intent to the WeChat API's handleIntent with this activity as the handler. onResp
 * then forwards only pay responses to ShareHelper.onPayResult and finishes, while requests are
 * only logged.
 */
package com.tencent.tmgp.sdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.share.ShareHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	public void onReq(BaseReq req) {
		Log.i("NSDK.WXPayEntry", "onReq type:" + String.valueOf(req.getType()));
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("NSDK.WXPayEntry", "onResp type:" + String.valueOf(resp.getType()) + " errCode:" + resp.errCode);
		final int type = 5; // WeChat pay response
		// Responses of any other type are ignored and leave the activity open.
		if(type == resp.getType() && ShareHelper.getInstance(this) != null){
			if (resp.errStr != null) {
				Log.e("NSDK.WXPayEntry", "errStr="+resp.errStr);
			}
			ShareHelper.getInstance(this).onPayResult(resp.errCode, resp.errStr);

			finish();
		}
	}

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
		  if(ShareHelper.getInstance(this) != null){
			  ShareHelper.getInstance(this).getWxApi().handleIntent(getIntent(), this);
		  }
		  else{
			  // Without a ShareHelper the intent is never handled and the activity closes at once.
			  finish();
		  }
	  }

	  @Override
	  protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Keeps getIntent in step with the latest delivery before handling it.
	    setIntent(intent);
	    if(ShareHelper.getInstance(this) != null){
	    	ShareHelper.getInstance(this).getWxApi().handleIntent(intent, this);
	    }
	  }
}
