/*
 * Shows the user agreement as a web page inside a layout that is looked up by name at runtime, and
 * titles it "用户协议". A shared loading dialog stays up while the page loads. The host attaches the
 * back action through setBackOnclik and displays the view returned by getContentView.
 */
package com.game.lxsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.MResource;

/**
 * 用户协议页面
 */
public class UserAgrementView extends BaseView {
	
	/**
	 * Static and overwritten by each new instance, so the WebView callbacks open the loading
	 * dialog on the context of the most recently built view.
	 */
	public static Context acontext;
	private TextView tv_charge_title,tv_back;
	private WebView wv_content;

	public UserAgrementView(Context context) {
		acontext=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(acontext,
				"layout", "lx_user_agreement"), null);
		tv_charge_title = (TextView) content_view.findViewById(MResource.getIdByName(acontext,
				"id", "tv_charge_title"));
		tv_back = (TextView) content_view.findViewById(MResource.getIdByName(acontext,
				"id", "tv_back"));
		wv_content = (WebView) content_view.findViewById(MResource.getIdByName(acontext,
				"id", "wv_content"));
		tv_charge_title.setText("用户协议");
		wv_content.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The isShowing check stops repeated page-start events from stacking a second
				// loading dialog.
				if (!DialogUtil.isShowing()) {
					DialogUtil.showDialog(acontext, "正在加载...");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A failure while dismissing is only printed, so page completion never throws out
				// of the WebView callback.
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		wv_content.loadUrl("https://sdk.vendor.example/xieyi.php");
		
	}
	
	public void setBackOnclik(View.OnClickListener listener){
		tv_back.setOnClickListener(listener);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {

	}

}
