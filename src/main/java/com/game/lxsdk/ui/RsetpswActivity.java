/*
 * Shows the outcome page after a password reset. The "isflag" extra chooses between the layout's
 * default text and the failure text. The back button either just finishes or, when isflag is not
 * 2, returns result code 1002 with the launching intent so LoginActivity pushes a new main login
 * view.
 */
package com.game.lxsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.game.lxsdk.util.MResource;

public class RsetpswActivity extends Activity implements View.OnClickListener{

	private TextView tv_reset_title;
	private TextView tv_success_hint;
	private Button btn_back_login;
	private ImageView img_success;
	private int isflag;
	private Context ctx;
	private Intent intent;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MResource.getIdByName(this, "layout", "lx_sdk_reset_success"));
		ctx=this.getApplicationContext();
		intent = getIntent();
		// A missing extra defaults to 0, which keeps the layout's default text.
		isflag = intent.getIntExtra("isflag", 0);
		initView();

	}

	private void initView() {
		tv_reset_title = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_reset_title"));
		tv_success_hint = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_success_hint"));
		btn_back_login = (Button) findViewById(MResource.getIdByName(ctx, "id", "btn_back_login"));
		img_success = (ImageView) findViewById(MResource.getIdByName(ctx, "id", "img_success"));

		// Only the value 2 switches the title, hint and image to the failure version.
		if(isflag == 2){
			tv_reset_title.setText("重置失败");
			tv_success_hint.setText("重置密码失败！");
			img_success.setBackgroundResource(MResource.getIdByName(ctx, "drawable", "zl_sdk_reset_psw_flag"));
		}
		btn_back_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==MResource.getIdByName(this, "id", "btn_back_login")){

			if(isflag == 2){
				RsetpswActivity.this.finish();
			}else{
			// Returns 1002 with the same intent it was started with, the code
			// LoginActivity.onActivityResult checks for.
			setResult(1002, intent);
			RsetpswActivity.this.finish();
			}
		}
	}

}
