/*
 * Builds the account-and-password login screen and runs the login request. The constructor
 * inflates the layout, binds views in initUI and then fills in device details and the last stored
 * account in initData. The login button validates the input and calls login, which either starts
 * UserLoginAsyTask at once behind a progress dialog or posts a message that starts it three
 * seconds later through the handler. The task sends userInfo as JSON through GetDataImpl and, on
 * success, stores the account, publishes the user to LXSDKService, notifies the OnLoginListener
 * and finishes the activity. A popup list backed by PwAdapter lets the user pick or delete stored
 * accounts.
 */
package com.game.lxsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.game.lxsdk.util.DimensionUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.util.NetworkImpl;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialLoginView extends BaseView {

    /**
     * Host activity; it is used for resource lookups, system services, toasts and the DAO, and it
     * is finished after a successful login.
     */
    public Activity acontext;
    /**
     * Receives loginSuccess or loginError from UserLoginAsyTask.onPostExecute. It must be non-null
     * whenever a login result arrives in the handled branch.
     */
    private OnLoginListener loginListener;

    private EditText et_username;//用户名
    private EditText et_pwd;//密码
    private LinearLayout ll_user_record;//历史记录
    private LinearLayout ll_pull_down;//下拉图标
    private LinearLayout ll_pull_up;//上拉图标
    private LinearLayout ll_forget_psw;//忘记密码
    private LinearLayout ll_go_register;//注册页面
    private TextView tv_code_login;//代码登录
    private RelativeLayout rl_official_google_login;//谷歌登录
    private RelativeLayout rl_official_facebook_login;//脸书登录

    private PopupWindow pw_select_user;
    /**
     * Accounts shown in the popup. PwAdapter and the item click listener both read this field, so
     * replacing it in userselect is enough for them to see the fresh list.
     */
    private List<UserInfo> userLoginInfos;
    private PwAdapter pw_adapter;
    private Button btn_login_in;
    /**
     * The request body for the login call. initData fills the device fields and login overwrites
     * username and password just before the task builds JSON from it.
     */
    private UserInfo userInfo;
    private UserInfo userinfo_select;
    private boolean is_cut_login = false;//标识是否是切换用户时的登录
    /**
     * The Message.what value that ties login's delayed message to handleMessage.
     */
    private final int MOBILE_LOGIN = 1;

    /**
     * Remembers the flag passed to the last login call so the delayed message can start the task
     * with the same flag. A second delayed call before the message fires overwrites it.
     */
    private boolean isflag;

    private RelativeLayout rl_login;//注册主界面布局
    private RelativeLayout ll_quick_login;//快速登陆布局
    /**
     * Read once in the constructor, so a later rotation does not change the popup width rule in
     * userselect.
     */
    private boolean isPortrait;//是否是竖屏方向
    // 延迟登录消息到达后执行登录任务
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if(msg.what==MOBILE_LOGIN){
                Logger.msg("testmsg====loginshow---2");
                // isflag is true here because only the delayed path posts MOBILE_LOGIN, so the
                // task handles its result without requiring the progress dialog.
                new UserLoginAsyTask(isflag).execute();
            }
        }
    };

    public OfficialLoginView(Activity context, OnLoginListener listener) {
        acontext = context;
        loginListener = listener;
        // inflater and content_view are fields inherited from BaseView. PwAdapter and userselect
        // reuse the same inflater.
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id is resolved by name at runtime, so the layout must exist under this exact
        // name in the host app's resources.
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "lx_sdk_official_login"), null);
        int orientation = acontext.getResources().getConfiguration().orientation;
        isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // initUI must run before initData, because initData reads et_username and et_pwd.
        initUI();
        initData();

    }
    /**
     * 初始化用户信息
     */
    private void initData() {
        userInfo = new UserInfo();
        TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 29 the device id is not read at all, and on API 23–28 it is read only when
            // READ_PHONE_STATE is granted. Otherwise fixed placeholder strings are stored.
            // deviceinfo always has the form number||model||androidRELEASE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                userInfo.imeil = "无法获取用户IMEIL";
                userInfo.deviceinfo = "无手机" + "||" + android.os.Build.MODEL + "||android"
                        + android.os.Build.VERSION.RELEASE;
            }else{
                userInfo.imeil = tm.getDeviceId();
                userInfo.deviceinfo = tm.getLine1Number() + "||" + android.os.Build.MODEL + "||android"
                        + android.os.Build.VERSION.RELEASE;
            }
        } else {
                /**
                 * 获得用户的设备的IMEL
                 */
                userInfo.imeil = tm.getDeviceId();
                /**
                 * 获得设备的手机号码，设备商产品型号，安卓版本号码
                 */
                userInfo.deviceinfo = tm.getLine1Number() + "||" + android.os.Build.MODEL + "||android"
                        + android.os.Build.VERSION.RELEASE;
        }

        /**
         * 收集渠道号
         */
        userInfo.agent = LXSDKService.agentid;
        /**
         * 获取上一次用户登录的信息
         */
        getSqliteUser();

        // getSqliteUser's onPostExecute runs on the main thread only after this method returns, so
        // these reads see the layout's initial text, not the stored account. Empty text becomes
        // null. login later overwrites both fields anyway.
        String username = et_username.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();

        userInfo.username = TextUtils.isEmpty(username)?null:username;
        userInfo.password = TextUtils.isEmpty(pwd)?null:pwd;

    }
    /**
     * 获取上一次的信息
     */
    private void getSqliteUser() {
        Logger.msg("testmsg====loginview-获取上次登录信息");
        // Reads the most recent stored account off the main thread. Exceptions are logged and turn
        // into a null result, which leaves the fields untouched.
        AsyncTask<Void, Void, UserInfo> myTask = new AsyncTask<Void, Void, UserInfo>() {

            @Override
            protected UserInfo doInBackground(Void... params) {
                try {
                    return UserLoginInfodao.getInstance(acontext).getUserInfoLast();
                } catch (Exception e) {
                    Logger.msg(""+e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(UserInfo result) {
                // Both fields are prefilled only when the record has a non-empty username and a
                // non-empty password. A record with just a name is ignored.
                if(result!=null&&!TextUtils.isEmpty(result.username)&&!TextUtils.isEmpty(result.password)){
                    Logger.msg("showquick()执行了吗");
                    et_username.setText(result.username);
                    et_pwd.setText(result.password);

                }
                super.onPostExecute(result);
            }

        };
        myTask.execute();
    }

    private void initUI() {
        rl_official_google_login = content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_official_google_login"));
        rl_official_facebook_login = content_view.findViewById(MResource.getIdByName(acontext, "id", "rl_official_facebook_login"));
        rl_login = content_view.findViewById(MResource.getIdByName(acontext,"id","rl_login"));
        ll_quick_login = content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_quick_login"));
        ll_pull_up = content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_pull_up"));
        ll_forget_psw = content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_forget_psw"));
        ll_pull_down = content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_pull_down"));
        ll_go_register = content_view.findViewById(MResource.getIdByName(acontext, "id", "ll_go_register"));
        ll_user_record = content_view.findViewById(MResource.getIdByName(acontext,"id","ll_user_record"));
        et_username = content_view.findViewById(MResource.getIdByName(acontext, "id", "et_username"));
        et_pwd = content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
        btn_login_in = content_view.findViewById(MResource.getIdByName(acontext, "id", "btn_login_in"));
        tv_code_login = content_view.findViewById(MResource.getIdByName(acontext,"id","tv_code_login"));

        // Only these four views are handled by onClick. The other clickable views are wired
        // through setRegisterOnClick.
        ll_pull_down.setOnClickListener(this);
        ll_pull_up.setOnClickListener(this);
        ll_user_record.setOnClickListener(this);
        btn_login_in.setOnClickListener(this);

    }

    /**
     * Lets the caller handle navigation to registration, code login, forgotten password, and
     * Google and Facebook login with one listener. Until it is called, those five views do
     * nothing.
     */
    public void setRegisterOnClick(View.OnClickListener listener){
        ll_go_register.setOnClickListener(listener);
        tv_code_login.setOnClickListener(listener);
        ll_forget_psw.setOnClickListener(listener);
        rl_official_google_login.setOnClickListener(listener);
        rl_official_facebook_login.setOnClickListener(listener);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {


        // The two pull icons swap visibility with each other. The stored-account popup is opened
        // only by ll_user_record.
        if (v.getId() == MResource.getIdByName(acontext, "id", "ll_pull_up")) {//上拉图标
            ll_pull_down.setVisibility(View.VISIBLE);
            ll_pull_up.setVisibility(View.GONE);
        }

        if (v.getId() == MResource.getIdByName(acontext, "id", "ll_pull_down")) {//下拉图标
            ll_pull_down.setVisibility(View.GONE);
            ll_pull_up.setVisibility(View.VISIBLE);
        }


        if (v.getId() == MResource.getIdByName(acontext, "id", "ll_user_record") ) {//历史记录
            userselect(v);
        }

        // Checks run in order and stop at the first failure with a toast: empty account, empty
        // password, account length and characters, password length and characters, then
        // connectivity.
        if (btn_login_in != null && v.getId() == btn_login_in.getId()) {
            String userName = et_username.getText().toString().trim();
            String userPsw = et_pwd.getText().toString().trim();


            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(userPsw)) {
                Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Matches any character in U+4E00–U+9FA5, so a single CJK character anywhere rejects
            // the input.
            Pattern pZh = Pattern.compile("[\u4e00-\u9fa5]");
            // The account must be 5 to 36 characters long after trimming. For example "abcd" (4)
            // is rejected, while "abcde" (5) passes this check.
            if (userName.length() < 5 || userName.length() > 36 || pZh.matcher(userName).find()) {
                Toast.makeText(acontext, "账号只能由5到16位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }

            // The password must be 6 to 16 characters long. A 17-character password is rejected
            // here.
            if (userPsw.length() < 6 || userPsw.length() > 16 || pZh.matcher(userPsw).find()) {
                Toast.makeText(acontext, "密码只能由6到16位16位英文或数字组成", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!NetworkImpl.isNetWorkConneted(acontext)) {
                Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (userInfo == null) {
                initData();
            }
            // Cleared so that onPostExecute takes the handled branch for this login.
            is_cut_login = false;
            // flag false means the request starts immediately behind a progress dialog.
            login(userName, userPsw,false);
        }
    }
    /**
     * 下拉
     */
    private void userselect(View v) {

        // Acts as a toggle: a second tap on the record view closes an open popup instead of
        // reopening it.
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
        }else{
            if (userLoginInfos != null) {
                userLoginInfos.clear();
            }
            // The list is reloaded from the DAO on every opening, so deletions and new logins show
            // up. A null result leaves the popup closed.
            userLoginInfos = UserLoginInfodao.getInstance(acontext).getUserLoginInfo();
            if (userLoginInfos == null) {
                return;
            }
            if (pw_adapter == null) {
                pw_adapter = new PwAdapter();
            }
            int screenWidth = 0;
            /**
             //当处于竖屏模式时，弹框宽度为屏幕宽度减去120dp
             //当处于横屏模式时，弹框宽度为屏幕高度减去35dp
             */
            Logger.msg("isPortrait:"+isPortrait);

            // For example, on a 1080px-wide portrait screen at density 3, the width is 1080 − 360
            // = 720px.
            if (isPortrait) {
                screenWidth = DimensionUtil.getWidth(acontext) - DimensionUtil.dip2px(acontext, 120);//弹框宽度
            }else{
                screenWidth = DimensionUtil.getHeight(acontext) - DimensionUtil.dip2px(acontext, 35);//弹框宽度
            }
            Logger.msg("isPortrait===="+screenWidth);
            // The popup is created only once. Its width stays the one computed on the first
            // opening, while later openings only refresh the adapter and recompute the offset.
            if (pw_select_user == null) {
                /*
                 * 获得滚动框
                 * */
                View pw_view = inflater.inflate(MResource.
                        getIdByName(acontext, "layout", "lx_sdk_pw_list"), null);


                ListView lv_pw = pw_view
                        .findViewById(MResource.getIdByName(acontext, "id", "lv_pw"));
                lv_pw.setCacheColorHint(Color.TRANSPARENT);
                lv_pw.setAdapter(pw_adapter);

                lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        pw_select_user.dismiss();
                        // Choosing an entry fills both fields and copies the credentials into
                        // userInfo. A later click on the login button still reads the fields
                        // again.
                        userinfo_select = userLoginInfos.get(position);
                        et_username.setText(userinfo_select.username);
                        et_pwd.setText(userinfo_select.password);
                        et_username.setEnabled(true);
                        userInfo.username = userinfo_select.username;
                        userInfo.password = userinfo_select.password;
                    }
                });
                // The last argument makes the popup focusable, so touches outside it dismiss it,
                // and the transparent background drawable is needed for that outside dismissal.
                pw_select_user = new PopupWindow(pw_view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pw_select_user.setContentView(pw_view);
            }
            else {
                pw_adapter.notifyDataSetChanged();
            }
            // The x offset puts the popup's right edge 25dp to the right of the anchor's left
            // edge. With width 720px at density 3 it is −720 + 75 = −645px.
            pw_select_user.showAsDropDown(v, - screenWidth + DimensionUtil.dip2px(acontext, 25), 0);
        }
    }
    /**
     * 登录
     */
    public void login(String userName, String userPsw,boolean flag) {

        Logger.msg("testmsg====loginview-login");
        userInfo.username = userName;
        userInfo.password = userPsw;

        Logger.msg("testmsg====loginshow---1");
        isflag=flag;
        if(flag==false){
            DialogUtil.showDialog(acontext, "正在登录...");
            new UserLoginAsyTask(flag).execute();
        }else{
            Message message=handler.obtainMessage(MOBILE_LOGIN);
            handler.sendMessageDelayed(message,3000);
        }
    }



    /**
     * 登录异步任务
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        /**
         * true for delayed logins. It lets onPostExecute process the result even though no
         * progress dialog was shown.
         */
        boolean flag=false;
        public UserLoginAsyTask(boolean flag){
            this.flag=flag;
        }
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject jsonObject = userInfo.buildJson();//将用户信息拼成JSON字符串
            // Runs on a worker thread, so userInfo must not change between login and this call. A
            // null result is treated as a server error in onPostExecute.
            return GetDataImpl.getInstance(acontext).login(jsonObject.toString());//请求登录
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            // The full result is handled only for a delayed login or while the "logging in" dialog
            // is still showing, and never when is_cut_login is set. Otherwise the else branch only
            // updates the stored user name.
            if((flag==true||DialogUtil.isShowing())&&!is_cut_login){
                super.onPostExecute(result);
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogincallBack logincallBack = new
                        LogincallBack();

                //成功登陆
                if (result != null && result.code == 1) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.data);
                        // The reply needs key "a" (account name). "b" (stored password) and "c"
                        // (token) default to empty strings. Without "a" the code throws into the
                        // same catch as malformed JSON.
                        if (!JsonUtil.isNull(jsonObject, "a")) {
                            String name = jsonObject.getString("a");
                            String password;
                            if (!JsonUtil.isNull(jsonObject, "b")) {
                                password = jsonObject.getString("b");
                            }else{
                                password = "";
                            }
                            String token;
                            if (!JsonUtil.isNull(jsonObject, "c")) {
                                token = jsonObject.getString("c");
                            }else{
                                token = "";
                            }
                            userInfo.token = token;
                            if (!UserLoginInfodao.getInstance(acontext)
                                    .findUserLoginInfoByName(name)) {
                                //账号不存在时直接保存，否则先删除旧记录再保存
                                UserLoginInfodao.getInstance(
                                        acontext).saveUserLoginInfo(name, password);
                            }else{
                                UserLoginInfodao.getInstance(
                                        acontext).deleteUserLoginByName(name);
                                UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(name, password);
                            }

                            // Marks the SDK as logged in before the listener runs, so the listener
                            // already sees LXSDKService.userinfo and isLogin set.
                            LXSDKService.userinfo = userInfo;
                            LXSDKService.isLogin = true;
                            long logintime;
                            // "d" is read as a long login time, and 0 is used when it is absent.
                            if (!JsonUtil.isNull(jsonObject, "d")) {
                                logintime = jsonObject.getLong("d");
                            }else{
                                logintime = 0L;
                            }
                            logincallBack.logintime = logintime;

                            // Reads "c" again, so the callback token equals the token already
                            // stored in userInfo.
                            if (!JsonUtil.isNull(jsonObject, "c")) {
                                token = jsonObject.getString("c");
                            }else{
                                token = "";
                            }
                            logincallBack.token = token;
                            logincallBack.username = name;
                            Logger.msg("username = " + logincallBack.username);
                            loginListener.loginSuccess(logincallBack);
                            Logger.msg("msg:login_success");

                            // Tells LXSDKService about the login through the "login_success" extra
                            // and then closes the login activity. Any UI work after this point
                            // would run on a finishing activity.
                            Intent intent_login = new Intent(acontext, LXSDKService.class);
                            intent_login.putExtra("login_success", "login_success");
                            acontext.startService(intent_login);
                            acontext.finish();
                        } else {
                            throw new JSONException("no account in the reply");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON and a missing "a" both report code −1 to the listener and
                        // also show a toast.
                        loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
                        Toast.makeText(acontext, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // A null result becomes code −1 with a generic message. Otherwise the server's
                    // own code and message are passed on and shown.
                    int code = result != null?result.code:-1;
                    String msg = result != null?result.msg:"服务器内部错误，请您联系客服";
                    LoginErrorMsg error = new LoginErrorMsg(code, msg);
                    loginListener.loginError(error);
                    Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
                }

            }else{
                // In the unhandled case a successful reply only refreshes the user name in
                // LXSDKService.userinfo. It does not save the account, call the listener or finish
                // the activity.
                if (result != null && result.code == 1 && result.data != null && !"".equals(result.data)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.data);
                        if (!JsonUtil.isNull(jsonObject, "a")) {
                            String name = jsonObject.getString("a");
                            userInfo.username = name;
                            LXSDKService.userinfo = userInfo;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
    /*
     * 下拉多账号适配器
     * */
    private class PwAdapter extends BaseAdapter {

        private ImageView iv_delete;

        @Override
        public int getCount() {
            // userselect only shows the popup after a non-null list is loaded, so this is never
            // called with a null list.
            return userLoginInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userLoginInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled row views are reused, and only newly created rows are inflated.
            if (view == null) {
                view = inflater.inflate(MResource.getIdByName(acontext, "layout",
                        "lx_sdk_pw_list_item"), null);
            }
            TextView tv_username = (TextView) view
                    .findViewById(MResource.getIdByName(acontext, "id", "tv_username"));
            iv_delete = (ImageView) view
                    .findViewById(MResource.getIdByName(acontext, "id", "ib_delete"));

            // The listener is attached on every bind with the current position, so a recycled row
            // always deletes the account it is showing.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted account is the one typed in the account field, both fields
                    // are cleared so its credentials are not left behind.
                    if (et_username.getText().toString().trim()
                            .equals(userLoginInfos.get(position).username)) {
                        et_username.setText("");
                        et_pwd.setText("");
                    }
                    UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(userLoginInfos.get(position).username);
                    // The list entry is removed after the database delete, and
                    // notifyDataSetChanged rebinds the rows so the positions captured by later
                    // listeners match the shortened list.
                    userLoginInfos.remove(position);
                    if(pw_adapter!=null){
                        pw_adapter.notifyDataSetChanged();
                    }

                }
            });
            // Each row shows only the username. The password stays in the list entry and is used
            // when the row is picked.
            tv_username.setText(userLoginInfos.get(position).username);

            return view;
        }
    }

}
