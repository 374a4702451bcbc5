/*
 * Runs a password-reset screen: the user requests a login verification code for an account, then
 * submits the account, a new password and that code. Sending a code runs a background request.
 * When the server accepts it, a session id is stored in a static field and a 60-second countdown
 * starts on the send label. The reset request sends that session id and the entered code together
 * with the account, the password and the app id. Whatever the server answers, RsetpswActivity then
 * opens with an isflag extra of 1 for success or 2 otherwise.
 */
package com.game.lxsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.ui.RsetpswActivity;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.util.NetworkImpl;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 忘记密码
 */
public class ResetPswView extends BaseView {
    public Activity acontext;

    private PopupWindow pw_select_user;

    private LinearLayout ll_reset_psw_to_login;

    private EditText et_username;
    private EditText et_user_pwd;
    private Button btn_login_in;
    private RelativeLayout rl_login;

    private EditText et_user_code;

    private TextView tv_send_code;

    /**
     * Counts down 60 seconds in one-second ticks after the server accepts a send-code request, and
     * keeps tv_send_code disabled until it finishes.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    private List<UserInfo> userLoginInfos;

    private UserInfo userinfo_select; //选中的历史用户
    /**
     * Holds the device details and the account and password; UserRestAsyTask reads only username
     * and password from it.
     */
    private UserInfo userInfo;

    private boolean isPortrait;

    /**
     * 邮箱验证码
     */
    public static String emailcode;
    /**
     * 邮箱验证码用户名
     */
    public static String rusername;
    /**
     * 登录返回sessionid
     */
    public static String sessionid;
    /**
     * 登录成功后保存的用户名
     */
    public static String username;

    public ResetPswView(Activity acontext, OnLoginListener loginListener) {
        this.acontext = acontext;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "lx_sdk_reset_psw"), null);
        isPortrait = acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // initUI must run before initData, because initData reads the text fields that initUI
        // looks up.
        initUI();
        initData();
    }

    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and
         *                          {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_send_code.setClickable(false);
            // With 42,300 ms left the label reads "42s", because the integer division drops the
            // fraction; clickability is cleared on every tick.
            tv_send_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability once the 60 seconds have passed.
            tv_send_code.setText("发送验证码");
            tv_send_code.setClickable(true);
        }

    }


    /**
     * @desctiption 初始化数据
     */
    private void initData() {
        userInfo = new UserInfo();
        TelephonyManager telephonyManager = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);// 取得相关系统服务
        // Below API 23, or on API 23 to 28 with READ_PHONE_STATE granted, the device id and line
        // number are read; from API 29 on, or without the permission, placeholder text is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                userInfo.imeil = "无法获取用户IMEIL";
                // deviceinfo is three parts joined by "||": the phone number or a placeholder,
                // Build.MODEL, and "android" followed by the release string.
                userInfo.deviceinfo = "无手机" + "||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;
            } else {
                userInfo.imeil = telephonyManager.getDeviceId();
                userInfo.deviceinfo = telephonyManager.getLine1Number() + "||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;
            }
        } else {
            userInfo.imeil = telephonyManager.getDeviceId();
            userInfo.deviceinfo = telephonyManager.getLine1Number() + "||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;
        }
        // agentid is copied at this moment, so a later change to LXSDKService.agentid has no
        // effect until initData runs again.
        userInfo.agent = LXSDKService.agentid;
        String username = et_username.getText().toString().trim();
        String password = et_user_pwd.getText().toString().trim();
        // Empty fields become null rather than empty strings; resetPsw later overwrites both
        // values with the text entered on submit.
        userInfo.username = TextUtils.isEmpty(username) ? null : username;
        userInfo.password = TextUtils.isEmpty(password) ? null : password;
    }

    private void initUI() {
        // Views are found by resource name; if one of these ids is missing, the field stays null
        // and the listener setup below throws.
        ll_reset_psw_to_login = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_reset_psw_to_login"));
        tv_send_code = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_send_code"));
        et_username = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
        et_user_code = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_user_code"));
        et_user_pwd = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_user_pwd"));
        btn_login_in = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_login_in"));
        rl_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_login"));
        // Both the send label and the reset button route to this view's onClick.
        tv_send_code.setOnClickListener(this);
        btn_login_in.setOnClickListener(this);
    }

    /**
     * Only the back-to-login link goes to the host's listener.
     */
    public void setRegisterOnClick(View.OnClickListener onClickListener) {
        ll_reset_psw_to_login.setOnClickListener(onClickListener);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        // The reset button is matched by its own id and the send label by an id resolved through
        // MResource; because of else-if, only one branch runs per click.
        if (btn_login_in != null && v.getId() == btn_login_in.getId()) {
            String username = et_username.getText().toString().trim();
            String pwd = et_user_pwd.getText().toString().trim();
            // The entered code is stored in the static emailcode before validation, so even a
            // rejected attempt replaces the value UserRestAsyTask sends as "k".
            emailcode = et_user_code.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(emailcode)) {
                Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The account must be 5 to 36 characters long and contain no CJK ideograph in U+4E00
            // to U+9FA5; the password is passed on as typed, with no check.
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            if (username.length() < 5 || username.length() > 36 || p.matcher(username).find()) {
                Toast.makeText(acontext, "账号只能由5至16位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }
            // When NetworkImpl reports no connection, the method stops before any dialog or task
            // starts.
            if (!NetworkImpl.isNetWorkConneted(acontext)) {
                Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The constructor already calls initData, so this runs only if userInfo has been
            // cleared.
            if (userInfo == null) {
                initData();
            }

            // isEmail is always false from this call.
            resetPsw(username, pwd, false);
        } else if (v.getId() == MResource.getIdByName(acontext, "id", "tv_send_code")) {

            final String username = et_username.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
            } else {
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... params) {
                        ResultCode code = new ResultCode();
                        try {
                            // Requests the code through getLoginEmailCode. The reply is read as
                            // JSON with "code" and "msg"; "username" and "sessionid" are taken
                            // from "data" only when the code is "1".
                            String result = GetDataImpl.getInstance(acontext).getLoginEmailCode(username);
                            if (result != null && !"".equals(result)) {
                                JSONObject json = new JSONObject(result);
                                // getString throws when "code" is absent, which leads to the
                                // generic error below.
                                String tempcode = json.getString("code");
                                code.code = JsonUtil.isNull(json, "code") ? 0 : json.getInt("code");
                                code.msg = JsonUtil.isNull(json, "msg") ? "" : json.getString("msg");
                                if (tempcode != null && "1".equals(tempcode)) {
                                    if (!JsonUtil.isNull(json, "data")) {
                                        JSONObject data = new JSONObject(json.getString("data"));
                                        rusername = JsonUtil.isNull(data, "username") ? "" : data.getString("username");
                                        // UserRestAsyTask sends this session id under key "j".
                                        sessionid = JsonUtil.isNull(data, "sessionid") ? "" : data.getString("sessionid");

                                    }
                                }
                            } else {
                                // A null or empty reply gives code -1 with a connection message.
                                code.code = -1;
                                code.msg = "连接服务异常";
                            }
                            return code;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Reached only after a JSON or null-pointer exception, and reports code
                        // -1.
                        code.code = -1;
                        code.msg = "服务器内部错误，请您联系客服";
                        return code;
                    }

                    @Override
                    protected void onPostExecute(ResultCode result) {
                        super.onPostExecute(result);
                        // Only code 1 starts the countdown; any other result only shows the server
                        // message.
                        if (result != null && result.code == 1) {
                            myCountDownTimer.start();
                            Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
                        } else if (result != null) {
                            Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * @param username 用户名
     * @param pwd      密码
     * @desctiption 重置密码
     */
    public void resetPsw(String username, String pwd, boolean isEmail) {
        // Overwrites userInfo's account and password, then shows a progress dialog that
        // UserRestAsyTask dismisses, then starts the task; userInfo must exist, which the
        // constructor's initData ensures.
        Logger.msg("testmsg====loginview-login");
        userInfo.username = username;
        userInfo.password = pwd;

        Logger.msg("testmsg====loginshow---1");
        DialogUtil.showDialog(acontext, "重置密码...");
        new UserRestAsyTask(isEmail).execute();
    }

    //重置密码异步类
    public class UserRestAsyTask extends AsyncTask<Void, Void, ResultCode> {
        private boolean flag;

        public UserRestAsyTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Request body: "a" is the account, "b" the new password, "c" LXSDKService.appid, "j"
            // the session id from the last accepted send-code reply and "k" the entered code.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("a", userInfo.username);
                jsonObject.put("b", userInfo.password);
                jsonObject.put("c", LXSDKService.appid);
                jsonObject.put("j", sessionid);
                jsonObject.put("k", emailcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The ResultCode from RestPsw is returned unchanged; a null result is handled in
            // onPostExecute.
            return GetDataImpl.getInstance(acontext).RestPsw(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                // The dismiss call is wrapped so that a failure there does not stop the navigation
                // below.
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Code 1 starts RsetpswActivity for a result with request code 1002 and isflag 1; a
            // null or any other result starts it directly with isflag 2, so the outcome screen
            // opens in both cases.
            if (result != null && result.code == 1) {
                Intent intent = new Intent(acontext, RsetpswActivity.class);
                intent.putExtra("isflag", 1);
                acontext.startActivityForResult(intent, 1002);
            } else {
                Intent intent = new Intent(acontext, RsetpswActivity.class);
                intent.putExtra("isflag", 2);
                acontext.startActivity(intent);
            }
        }

    }

}
