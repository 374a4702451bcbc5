/*
 * Builds the order-confirmation panel for a payment. The constructor reads the order details from
 * the hosting activity's intent, inflates the layout, narrows the panel when the SDK is not in
 * portrait mode, and fills three labels with amount, product name and the order id passed in. This
 * view handles no clicks itself: after construction the caller must pass one listener to
 * setBackOnlist, which receives both the pay and back clicks.
 */
package com.game.lxsdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.OnChargerListener;
import com.game.lxsdk.util.DimensionUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;

public class ChargeMainView extends BaseView {

	private Activity activity;
	
	private Context ctx;
	private boolean isPortrait;// 屏幕方向
	private LinearLayout ll_charge_pay;
	public static boolean ischarge;

	/**
	 * 角色Id
	 */
	private String roleid;
	/**
	 * 服务器id
	 */
	private String serverid;
	/**
	 * 交易金额
	 */
	private int channelmoney;

	/**
	 * 游戏透传参数
	 */
	private String attach;

	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private Button btn_google_pay;

	private TextView tv_amount;
	private TextView tv_product_name;
	private TextView tv_orderid;

	public ChargeMainView(Activity activity, OnChargerListener listener,String orderId) {
		this.activity = activity;
		ctx = activity.getApplicationContext();
		Intent intent = activity.getIntent();
		// A missing "money" extra gives 0, and each missing string extra gives null; a null
		// product name then prints as "null" in its label through string concatenation.
		channelmoney = intent.getIntExtra("money", 0);
		roleid = intent.getStringExtra("roleid");
		serverid=intent.getStringExtra("serverid");
		productname = intent.getStringExtra("productname");
		productdesc=intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "lx_sdk_pay_main"), null);
		ll_charge_pay = (LinearLayout) content_view.findViewById(MResource.getIdByName(ctx, "id", "ll_charge_pay"));
		// 获取当前屏幕方向
		isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Any value other than 1 is taken as landscape: the panel is set to half the screen width,
		// for example 1920 becomes 960, and isPortrait is forced false whatever the device
		// orientation reported above.
		if (LXSDKService.isPortrait != 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_charge_pay.getLayoutParams();
			params.width = (int) Math.floor(DimensionUtil.getWidth(ctx) / 2);
			Logger.msg("==aa="+params.width);
			ll_charge_pay.setLayoutParams(params);
			this.isPortrait = false;
		}	

		btn_google_pay = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_google_pay"));

		tv_amount = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_amount"));
		tv_product_name = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_product_name"));
		tv_orderid = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_orderid"));

		tv_amount.setText("订单金额：" + channelmoney);
		tv_product_name.setText("商品名称:" + productname);
		tv_orderid.setText("订单号：" + orderId);
	}

	/**
	 * One listener serves both the pay button and tv_back, so it must tell them apart by view id;
	 * call this only after the constructor, which looks up btn_google_pay.
	 */
	public void setBackOnlist(View.OnClickListener backOnlisten) {
		btn_google_pay.setOnClickListener(backOnlisten);
		content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_back")).setOnClickListener(backOnlisten);
	}

	@Override
	public View getContentView() {
		return this.content_view;
	}

	@Override
	public void onClick(View v) {
	}
}
