/*
 * Shows the first login chooser, with a register link, quick login, official login and two
 * social-login rows. The constructor inflates the layout and looks up these five views. The
 * quick-login button is hidden only when the hosting intent sets isShowQuikLogin to false. The
 * caller must pass one listener to setRegisterOnClick, which then receives the clicks of all five
 * views.
 */
package com.game.lxsdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.util.MResource;

public class LoginMainView extends BaseView {

    public Activity acontext;
    private OnLoginListener loginListener;

    private TextView tv_main_register;
    private Button btn_quick_login, btn_official_login;

    private RelativeLayout rl_google_login, rl_facebook_login;


    public LoginMainView(Activity acontext, OnLoginListener listener) {
        this.acontext = acontext;
        this.loginListener = listener;

        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "lx_sdk_login_main"), null);
        initUI();
    }


    private void initUI() {
        tv_main_register = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_main_register"));
        btn_quick_login = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_quick_login"));
        btn_official_login = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_official_login"));
        rl_facebook_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_facebook_login"));
        rl_google_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_google_login"));
        // The default of true means the quick-login button is shown whenever the intent carries no
        // isShowQuikLogin extra.
        btn_quick_login.setVisibility(acontext.getIntent().getBooleanExtra("isShowQuikLogin", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * Call this only after the constructor, since initUI looks up these views; a single listener
     * gets all five clicks and must tell them apart by view id.
     */
    public void setRegisterOnClick(View.OnClickListener backOnlisten) {

        tv_main_register.setOnClickListener(backOnlisten);
        btn_quick_login.setOnClickListener(backOnlisten);
        btn_official_login.setOnClickListener(backOnlisten);
        rl_google_login.setOnClickListener(backOnlisten);
        rl_facebook_login.setOnClickListener(backOnlisten);

    }

    @Override
    public View getContentView() {
        return this.content_view;
    }

    /**
     * None of the five views is given this object as its click listener, so clicks on them reach
     * only the listener passed to setRegisterOnClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(acontext, "id", "rl_google_login")) {

        }
        if (v.getId() == MResource.getIdByName(acontext, "id", "rl_facebook_login")) {

        }
    }
}
