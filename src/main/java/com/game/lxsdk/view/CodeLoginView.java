/*
 * Runs the account plus verification-code login screen. Tapping tv_send_code asks the server for a
 * code on a background task; a success reply stores the static sessionid and rusername and locks
 * the button for 60 seconds. The login button checks the inputs, stores the typed code in the
 * static emailcode, and calls login, which runs UserLoginAsyTask at once behind a progress dialog
 * or, when flagged, after 3 seconds through the handler. The task sends userInfo's JSON together
 * with sessionid and emailcode, so the code request must succeed before a login can carry a
 * session. On success it saves the account locally, sets the service's global login state, calls
 * the listener, starts LXSDKService and finishes the activity.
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
import android.os.Handler;
import android.os.Message;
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
import com.game.lxsdk.db.impl.UserLoginInfodao;
import com.game.lxsdk.domain.LoginErrorMsg;
import com.game.lxsdk.domain.LogincallBack;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.util.NetworkImpl;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginView extends BaseView {

    public Activity acontext;
    private OnLoginListener loginListener;
    private TextView tv_psw_login, tv_send_code;
    private LinearLayout ll_code_go_register;
    private EditText et_username, et_pwd;
    private RelativeLayout rl_code_google_login, rl_code_facebook_login;
    private LinearLayout ll_pull_up, ll_pull_down;
    private Button btn_login_in;
    private PopupWindow pw_select_user;
    private RelativeLayout rl_login, ll_quick_login;

    /**
     * 60000 ms in total with a tick every 1000 ms, so the send-code label counts down about once a
     * second from roughly 60s to 0.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);


    private boolean isPortrait;// 屏幕方向

    private UserInfo userInfo;
    private List<UserInfo> userLoginInfos;
    private UserInfo userinfo_select;

    /**
     * These statics are shared by every instance: sessionid and rusername are written by the
     * send-code reply, emailcode by the login click, and UserLoginAsyTask reads sessionid and
     * emailcode when it builds the request.
     */
    public static String sessionid;
    public static String username;
    public static String rusername;
    public static String emailcode;

    /**
     * When true, UserLoginAsyTask takes its quiet branch whatever its flag; the login click resets
     * it to false before calling login.
     */
    private boolean is_cut_login = false;
    private final int MOBILE_LOGIN = 1;
    private boolean isflag;
    /**
     * Serves the delayed path of login(): a MOBILE_LOGIN message starts the task with the flag
     * saved in isflag at the time login was called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MOBILE_LOGIN) {
                Logger.msg("testmsg====loginshow---2");
                new UserLoginAsyTask(isflag).execute();
            }
        }
    };

    /**
     * The order matters: the layout must be inflated before initUI looks up its views, and initUI
     * must run before initData, which reads et_username and et_pwd.
     */
    public CodeLoginView(Activity acontext, OnLoginListener listener) {
        this.acontext = acontext;
        this.loginListener = listener;

        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "lx_sdk_code_login"), null);
        isPortrait = this.acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        initUI();
        initData();
    }


    private void initUI() {
        tv_psw_login = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_psw_login"));
        ll_code_go_register = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_code_go_register"));
        et_username = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
        et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
        ll_pull_up = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_pull_up"));
        rl_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_login"));
        ll_quick_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_quick_login"));
        rl_code_facebook_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_code_facebook_login"));
        rl_code_google_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_code_google_login"));
        ll_pull_down = (LinearLayout) content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_pull_down"));
        btn_login_in = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_login_in"));
        tv_send_code = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_send_code"));

        tv_send_code.setOnClickListener(this);
        ll_pull_down.setOnClickListener(this);
        ll_pull_up.setOnClickListener(this);

        btn_login_in.setOnClickListener(this);
    }


    /**
     * Builds the device part of userInfo. From API 29 on, or without READ_PHONE_STATE granted,
     * fixed placeholder text is used instead of the device id and phone number. Below API 23 the
     * telephony values are read directly, with no runtime permission check. Empty username or
     * password fields become null rather than empty strings.
     */
    private void initData() {
        userInfo = new UserInfo();
        TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                userInfo.imeil = "无法获取用户IMEIL";
                userInfo.deviceinfo = "无手机||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;
            } else {
                userInfo.imeil = tm.getDeviceId();
                userInfo.deviceinfo = tm.getLine1Number() + "||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;
            }
        } else {
            userInfo.imeil = tm.getDeviceId();
            userInfo.deviceinfo = tm.getLine1Number() + "||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;
        }
        userInfo.agent = LXSDKService.agentid;
        final String username = et_username.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        
        userInfo.username = TextUtils.isEmpty(username) ? null : username;
        userInfo.password = TextUtils.isEmpty(pwd) ? null : pwd;
    }

    /**
     * Hands the switch to password login, the register link and both social-login rows to the
     * caller's listener, which must tell them apart by view id.
     */
    public void setRegisterOnClick(View.OnClickListener backOnlisten) {

        tv_psw_login.setOnClickListener(backOnlisten);
        ll_code_go_register.setOnClickListener(backOnlisten);


        rl_code_google_login.setOnClickListener(backOnlisten);
        rl_code_facebook_login.setOnClickListener(backOnlisten);

    }


    @Override
    public View getContentView() {
        return this.content_view;
    }

    /**
     * The branches are separate ifs rather than else-ifs, and each compares the clicked id with
     * one looked up by resource name; the early returns in the login and send-code branches end
     * the whole method.
     */
    @Override
    public void onClick(View v) {

        // The pull-up and pull-down rows swap visibility, so exactly one of them is visible after
        // either click.
        if (v.getId() == MResource.getIdByName(acontext, "id", "ll_pull_up")) {
            ll_pull_down.setVisibility(View.VISIBLE);
            ll_pull_up.setVisibility(View.GONE);
        }
        if (v.getId() == MResource.getIdByName(acontext, "id", "ll_pull_down")) {
            ll_pull_down.setVisibility(View.GONE);
            ll_pull_up.setVisibility(View.VISIBLE);
        }

        //登陆
        if (btn_login_in != null && v.getId() == btn_login_in.getId()) {
            String username = et_username.getText().toString().trim();
            String pwd = et_pwd.getText().toString().trim();

            // emailcode is overwritten before any check, so even a click that is rejected below
            // replaces the stored code.
            emailcode = pwd;
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The pattern matches any single character from U+4E00 to U+9FA5. Because find() is
            // true as soon as one such character appears, a name with any such character is
            // rejected.
            String regEx = "[\u4e00-\u9fa5]";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(username);
            // Accepted lengths are 5 to 36 characters: "abcd" (4) is rejected, while "user01" (6)
            // with no such characters passes on to the network check.
            if (username.length() < 5 || username.length() > 36 || mat.find()) {
                Toast.makeText(acontext, "账号只能由5到16位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkImpl.isNetWorkConneted(acontext)) {
                Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The constructor already creates userInfo; this only rebuilds it with device data if
            // it was cleared.
            if (userInfo == null) {
                initData();
            }
            is_cut_login = false;
            login(username, pwd, false);

        }

        if (v.getId() == MResource.getIdByName(acontext, "id", "tv_send_code")) {

            final String username = et_username.getText().toString().trim();

            if (TextUtils.isEmpty(username)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }
            // The request runs in doInBackground off the main thread, and onPostExecute, which
            // touches the views and the timer, runs back on the main thread.
            new AsyncTask<Void, Void, ResultCode>() {
                protected ResultCode doInBackground(Void... params) {
                    String data = "";
                    ResultCode code = new ResultCode();

                    try {
                        data = GetDataImpl.getInstance(acontext).getLoginEmailCode(username);
                        // A null or empty reply is reported as code -1 with a connection-error
                        // message, without any parsing.
                        if (data == null || "".equals(data)) {
                            code.code = -1;
                            code.msg = "连接服务异常";
                            return code;
                        }
                        JSONObject json = new JSONObject(data);
                        // getString throws when "code" is absent; this is caught below and turned
                        // into code -1. The status is compared as text, so a numeric 1 in the
                        // reply also reads as "1".
                        String status = json.getString("code");

                        code.code = JsonUtil.isNull(json, "code") ? 0 : json.getInt("code");
                        code.msg = JsonUtil.isNull(json, "msg") ? "" : json.getString("msg");
                        // Only a "1" status with a non-null "data" refreshes rusername and
                        // sessionid; every other reply leaves the values from any earlier request
                        // in place.
                        if (status != null && "1".equals(status)) {
                            if (!JsonUtil.isNull(json, "data")) {
                                JSONObject data1 = new JSONObject(json.getString("data"));
                                rusername = JsonUtil.isNull(data1, "username") ? "" : data1.getString("username");
                                sessionid = JsonUtil.isNull(data1, "sessionid") ? "" : data1.getString("sessionid");
                            }
                        }
                        return code;
                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Reached only when parsing threw; a successful parse always returns earlier.
                    code.code = -1;
                    code.msg = "服务器内部错误，请您联系客服";
                    return code;
                }

                @Override
                protected void onPostExecute(ResultCode code) {
                    super.onPostExecute(code);

                    // Success starts the 60-second lockout and shows the server's message; any
                    // other code only shows its message and leaves tv_send_code clickable for
                    // another try.
                    if (code == null || code.code == 1) {
                        myCountDownTimer.start();
                        if (code != null) {
                            Toast.makeText(acontext, code.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(acontext, code.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();

        }
    }


    /**
     * 切换到快速登录布局
     */
    private void showquick() {
        rl_login.setVisibility(View.GONE);
        ll_quick_login.setVisibility(View.VISIBLE);
        Logger.msg("切换");
    }

    /**
     * 登录验证
     */
    public void login(String username, String pwd, boolean flag) {
        Logger.msg("testmsg====loginview-login");

        // The typed password is blanked here, and the code the user entered travels separately as
        // emailcode in the task's "k" field.
        userInfo.username = username;
        userInfo.password = "";
        Logger.msg("testmsg====loginshow---1");
        // isflag keeps the flag so the handler can hand the same value to the task after the
        // delay.
        isflag = flag;
        // With flag false the progress dialog is shown and the task starts now. With flag true
        // there is no dialog and the task starts after 3000 ms; because its flag is true it still
        // takes the full success path in onPostExecute.
        if (!flag) {
            DialogUtil.showDialog(acontext, "正在登录...");
            new UserLoginAsyTask(flag).execute();
        } else {
            Message msg = handler.obtainMessage(MOBILE_LOGIN);
            handler.sendMessageDelayed(msg, 3000);
        }
    }


    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks stay disabled for the whole countdown, and the label shows whole seconds
            // left: 42500 ms left shows "42s".
            tv_send_code.setClickable(false);
            tv_send_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            tv_send_code.setText("发送验证码");
            tv_send_code.setClickable(true);
        }
    }

    /**
     * Carries the flag from login into onPostExecute, where it decides between the quiet branch
     * and the full login path.
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        private boolean flag;

        public UserLoginAsyTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject json = userInfo.buildJson();
            try {
                // The request body is userInfo's JSON plus the session id from the send-code reply
                // under "j" and the typed code under "k"; a JSON error here is only logged and the
                // request is still sent.
                json.put("j", sessionid);
                json.put("k", emailcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(acontext).eMailLogin(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode code) {


            // && binds tighter than ||, so the quiet branch runs when flag is false and the dialog
            // is no longer showing, or whenever is_cut_login is true. A normal click has flag
            // false with the dialog still up, so it falls through to the full branch below.
            if (flag == false && DialogUtil.isShowing() == false || is_cut_login) {
                // The quiet branch only refreshes the account name and the global userinfo: there
                // is no listener call, no local save and no activity finish.
                if (code != null && code.code == 1) {
                    if (code.data != null && !"".equals(code.data)) {
                        try {
                            JSONObject json = new JSONObject(code.data);
                            if (!JsonUtil.isNull(json, "a")) {
                                userInfo.username = json.getString("a");
                                LXSDKService.userinfo = userInfo;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                super.onPostExecute(code);
                try {
                    // The dismiss is wrapped in a try so that a failure to close the dialog cannot
                    // stop the result handling below.
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogincallBack callback = new LogincallBack();
                if (code != null && code.code == 1) {
                    try {
                        JSONObject json = new JSONObject(code.data);
                        if (!JsonUtil.isNull(json, "a")) {
                            String username = json.getString("a");
                            String password = JsonUtil.isNull(json, "b") ? "" : json.getString("b");
                            userInfo.token = JsonUtil.isNull(json, "c") ? "" : json.getString("c");

                            // An existing entry is deleted and saved again, so each name keeps a
                            // single row holding the latest password.
                            if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(username)) {
                                //用户名不存在
                                UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, password);
                            } else {
                                //用户名存在
                                //插入新数据，保存最新的
                                UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(username);
                                UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, password);
                            }
                            //保存用户信息
                            LXSDKService.userinfo = userInfo;
                            LXSDKService.isLogin = true;

                            // A missing "d" gives a login time of 0, and a missing "c" gives an
                            // empty token.
                            callback.logintime = JsonUtil.isNull(json, "d") ? 0 : json.getLong("d");
                            callback.token = JsonUtil.isNull(json, "c") ? "" : json.getString("c");
                            callback.username = username;
                            Logger.msg("username = " + username);
                            loginListener.loginSuccess(callback);

                            String msg = "login_success";
                            Logger.msg("msg:" + msg);
                            Intent intent = new Intent(acontext, LXSDKService.class);
                            intent.putExtra("login_success", msg);
                            acontext.startService(intent);

                            acontext.finish();

                        } else {
                            // A success reply without "a" is treated like a parse failure and
                            // reported through the catch below as error -1.
                            throw new JSONException("no account in the reply");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
                        Toast.makeText(acontext, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null result, such as no reply from the request, is reported as code -1
                    // with the generic server-error message.
                    int scode = code != null ? code.code : -1;
                    String msg = code != null ? code.msg : "服务器内部错误，请您联系客服";
                    LoginErrorMsg errormsg = new LoginErrorMsg(scode, msg);
                    loginListener.loginError(errormsg);
                    Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
