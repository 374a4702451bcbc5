/*
 * Registers a new account from a name and password, then treats the new account as logged in. The
 * constructor inflates the layout and fills a UserInfo with device details through initData. A
 * click on the register button validates the input, copies it into that UserInfo and starts
 * RegisterAsyTask, which posts the JSON to the server. On a good reply the account is saved
 * locally, LXSDKService is marked logged in, the listener's loginSuccess runs and the host
 * activity is finished. The host wires the switch, terms and back controls through setOnClick.
 */
package com.game.lxsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帐号密码注册界面
 */
public class UserRegisterView extends BaseView {

    /**
     * The activity both resolves resources and is finished once a registration reply with code 1
     * and data has been handled.
     */
    public Activity acontext;

    private LinearLayout ll_user_terms, ll_user_register_back_login;

    private EditText et_user_name, et_user_pwd;
    private TextView tv_email_register;
    private Button btn_login_in;

    private OnLoginListener loginListener;

    /**
     * Static, so it keeps the name from reply field "a" of the latest registration across
     * instances.
     */
    public static String username;

    /**
     * Set from reply field "b", or to an empty string when that field is absent or null.
     */
    public static String pwd;

    /**
     * The "config" preferences, where a successful registration writes isfirst_install_config as
     * false.
     */
    private SharedPreferences sp;

    /**
     * Built in initData and sent as JSON. Registration fills in its username, password and token,
     * and on success the same object becomes LXSDKService.userinfo.
     */
    private UserInfo userinfo;

    public UserRegisterView(Activity aContext, OnLoginListener loginListener) {
        this.acontext = aContext;
        inflater = (LayoutInflater) acontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 注册监听
        this.loginListener = loginListener;
        content_view = inflater.inflate(MResource.getIdByName(acontext,
                "layout", "lx_sdk_user_register"), null);
        // 存储用户数据
        sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
        //切换注册
        tv_email_register = (TextView) content_view.findViewById(MResource
                .getIdByName(acontext, "id", "tv_email_register"));
        btn_login_in = (Button) content_view.findViewById(MResource
                .getIdByName(acontext, "id", "btn_login_in"));
        // 用户名
        et_user_name = (EditText) content_view.findViewById(MResource
                .getIdByName(acontext, "id", "et_user_name"));
        // 密码
        et_user_pwd = (EditText) content_view.findViewById(MResource
                .getIdByName(acontext, "id", "et_user_pwd"));
        // 用户协议
        ll_user_terms = (LinearLayout) content_view
                .findViewById(MResource.getIdByName(acontext, "id",
                        "ll_user_terms"));
        // 用户注册取消
        ll_user_register_back_login = (LinearLayout) content_view
                .findViewById(MResource.getIdByName(acontext, "id",
                        "ll_user_register_back_login"));

        // Only the register button is handled by this view's onClick; the other controls wait for
        // setOnClick.
        btn_login_in.setOnClickListener(this);
        initData();
    }

    private void initData() {
        this.userinfo = new UserInfo();
        TelephonyManager tManager = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
        // From API 23 up to below 29, the device ID and line number are read only when
        // READ_PHONE_STATE is granted. Otherwise placeholder text is used instead. Below 23 they
        // are read directly, since runtime permissions do not apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                userinfo.imeil = tManager.getDeviceId();//获取IMEIL，国际移动装备识别码
                    // The fields are joined with "||". For example, line number N, model X and
                    // release 9 give "N||X||android9".
                    userinfo.deviceinfo = tManager.getLine1Number() + "||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;//手机号||机型||系统版本
                } else {
                userinfo.imeil = "无法获取用户IMEIL";
                userinfo.deviceinfo = "无手机||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;//机型||系统版本
                }
        } else {
            userinfo.imeil = tManager.getDeviceId();//获取IMEIL，国际移动装备识别码
            userinfo.deviceinfo = tManager.getLine1Number() + "||" + android.os.Build.MODEL + "||android" + android.os.Build.VERSION.RELEASE;//手机号||机型||系统版本
        }
        // agentid is copied at this moment, so a later change in LXSDKService is not reflected in
        // this object.
        userinfo.agent = LXSDKService.agentid;
    }

    public void setOnClick(View.OnClickListener clickListener) {

        tv_email_register.setOnClickListener(clickListener);
        ll_user_terms.setOnClickListener(clickListener);
        ll_user_register_back_login.setOnClickListener(clickListener);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so the button id is looked up again on every click.
        if (v.getId() == MResource.getIdByName(acontext, "id", "btn_login_in")) {
            String account = et_user_name.getText().toString().trim();
            String password = et_user_pwd.getText().toString().trim();
            // Matches any character in the CJK unified ideograph range. A match anywhere in the
            // account or password rejects it.
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Lengths are counted after trimming. An account passes with 5 to 36 characters, so
            // "abcd" (4) is rejected and "abcde" is accepted.
            if (account.length() < 5 || account.length() > 36 || p.matcher(account).find()) {
                Toast.makeText(acontext, "账号只能由5至12位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }
            // A password passes with 6 to 16 characters. For example, "12345" (5) is rejected and
            // "123456" is accepted.
            if (password.length() < 6 || password.length() > 16 || p.matcher(password).find()) {
                Toast.makeText(acontext, "密码只能由6至16位16位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rebuilds the device details if userinfo is missing, so the name and password below
            // always have an object to go into.
            if (userinfo == null) {
                initData();
            }
            userinfo.username = account;
            userinfo.password = password;
            // This dialog is dismissed in onPostExecute whatever the reply is.
            DialogUtil.showDialog(acontext, "正在注册帐号...");
            new RegisterAsyTask().execute();

        }
    }

    /**
     * 异步验证注册
     */
    private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Runs off the UI thread, and the request body is userinfo as it was filled in on
            // click.
            JSONObject json = userinfo.buildJson();
            return GetDataImpl.getInstance(acontext).register(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                // A dismiss failure is only printed, so the reply is still handled.
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success requires a non-null result, code 1 and non-empty data. Any other case only
            // shows result.msg, or a generic message when result is null, and leaves the screen
            // open for another try.
            if (result != null && result.code == 1 && result.data != null
                    && !"".equals(result.data)) {

                try {
                    JSONObject data = new JSONObject(result.data);
                    // Reply field "a" is required. Without it a JSONException is thrown and
                    // reported through loginError, like any other parse failure.
                    if (!data.isNull("a")
                            && JSONObject.NULL != data.getString("a")) {
                        username = data.getString("a");
                        pwd = JsonUtil.isNull(data, "b") ? "" : data
                                .getString("b");

                        userinfo.token = JsonUtil.isNull(data, "c") ? "" : data
                                .getString("c");

                        // An existing record for the name is deleted before saving, so the local
                        // store keeps one entry per name, holding the newest password.
                        if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(username)) {
                            UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(
                                    username, pwd);
                        } else {
                            UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(username);
                            UserLoginInfodao.getInstance(acontext)
                                    .saveUserLoginInfo(username, pwd);
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isfirst_install_config", false);
                        editor.commit();
                        LogincallBack loginback = new LogincallBack();
                        // Login state and user info are set before loginSuccess, so the listener
                        // already sees the user as logged in.
                        LXSDKService.isLogin = true;
                        //登录成功
                        LXSDKService.userinfo = userinfo;// 用户登录回调信息赋值
                        // Reply field "d" is read as the login time, or 0 when missing. The token
                        // is read again from "c", giving the same value as userinfo.token.
                        loginback.logintime = JsonUtil.isNull(data,
                                "d") ? 0 : data.getLong("d");// 登录时间
                        loginback.token = JsonUtil.isNull(data, "c") ? "" : data
                                .getString("c");
                        loginback.username = username;
                        loginListener.loginSuccess(loginback);
                    } else {
                        throw new JSONException("no account in the reply");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
                }
                // The toast, log and finish run after both the success path and the JSON error
                // path, so the activity closes even when loginError was reported.
                Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT)
                        .show();
                Logger.msg("RegisterView msg:" + result.msg);
                acontext.finish();
            } else {
                // A null result means no reply object came back, so this generic message is shown
                // in its place.
                String msg = "服务器内部错误，请您联系客服";
                if (result != null) {
                    msg = result.msg;
                }
                Logger.msg("RegisterView msg:" + msg);
                Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
