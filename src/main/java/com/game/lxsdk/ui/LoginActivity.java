/*
 * Runs the SDK's login screen. onCreate registers the Facebook callback and shows a LoginMainView.
 * The shared onclick listener then swaps in the other login, register, reset and terms views by
 * matching the clicked id against ids looked up by name through MResource. Google sign-in starts
 * an activity for result under CODE_LOGIN. onActivityResult sends that result to
 * handleSignInResult and every result to the Facebook CallbackManager, whose success callback
 * leads to updateUI. Both handlers post the same lettered JSON payload through GetDataImpl on an
 * AsyncTask, then set LXSDKService state, call the static loginlistener and finish.
 */
package com.game.lxsdk.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.LoginErrorMsg;
import com.game.lxsdk.domain.LogincallBack;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.view.CodeLoginView;
import com.game.lxsdk.view.LoginMainView;
import com.game.lxsdk.view.OfficialLoginView;
import com.game.lxsdk.view.QuickLoginView;
import com.game.lxsdk.view.RegisterMainView;
import com.game.lxsdk.view.ResetPswView;
import com.game.lxsdk.view.UserAgrementView;
import com.game.lxsdk.view.UserRegisterView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static and shared by every instance. It is handed to each view and dereferenced without a
     * null check in the reply handlers and in onBackPressed, so it must be assigned before the
     * activity is started.
     */
    public static OnLoginListener loginlistener;
    /**
     * Created in onCreate and fed every activity result in onActivityResult, which is how the
     * Facebook login outcome reaches the registered callback.
     */
    CallbackManager callbackManager;


    /**
     * Built on the first Google click and reused by later clicks.
     */
    private GoogleSignInOptions mGoogleSignInOptions;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult compares against to choose the Google sign-in branch.
     */
    private static final int CODE_LOGIN = 1001;//回调标志


    /**
     * One listener serves the main view and every view opened from it, because each new view
     * receives it back through setRegisterOnClick, setOnClick or setBackOnclik. The checks are
     * independent ifs rather than else-ifs, and only the terms and back branches return early.
     */
    private android.view.View.OnClickListener onclick =new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "tv_email_register")){
                RegisterMainView rmv=new RegisterMainView(LoginActivity.this,loginlistener,true);
                pushView2Stack(rmv.getContentView());
                rmv.setOnClick(onclick);
            }

            // Four different ids, from the main, register and email register views, all lead to
            // the password login view.
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "btn_official_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "tv_psw_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "ll_user_register_back_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "ll_email_register_back_login")){
                OfficialLoginView v1=new OfficialLoginView(LoginActivity.this,loginlistener);
                v1.setRegisterOnClick(onclick);//点击账号注册的点击事件
                pushView2Stack(v1.getContentView());
            }
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "tv_code_login")){
                CodeLoginView clv=new CodeLoginView(LoginActivity.this,loginlistener);
                clv.setRegisterOnClick(onclick);
                pushView2Stack(clv.getContentView());
            }

            // Four ids from different screens all open the same user register view.
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "tv_main_register")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "ll_go_register")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "tv_user_register")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "ll_code_go_register")){
                UserRegisterView urv=new UserRegisterView(LoginActivity.this,loginlistener);
                urv.setOnClick(onclick);
                pushView2Stack(urv.getContentView());
            }

            if(v.getId()== MResource.getIdByName(LoginActivity.this, "id", "ll_forget_psw")){
                ResetPswView rpv=new ResetPswView(LoginActivity.this,loginlistener);
                pushView2Stack(rpv.getContentView());
                rpv.setRegisterOnClick(onclick);
            }
            // Returns right away, so no later branch is tested for this click.
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "ll_user_terms")){
                UserAgrementView uav=new UserAgrementView(LoginActivity.this);
                pushView2Stack(uav.getContentView());
                uav.setBackOnclik(onclick);
                return;
            }

            // Back ids close the current view instead of opening one, so nothing further is
            // checked.
            if(v.getId()== MResource.getIdByName(LoginActivity.this, "id", "tv_back")||
                    v.getId()== MResource.getIdByName(LoginActivity.this, "id", "ll_reset_psw_to_login")||
                    v.getId()== MResource.getIdByName(LoginActivity.this, "id", "ll_quick_backe")){
                popViewFromStack();
                return;
            }

            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "btn_quick_login")){
                QuickLoginView qlv=new QuickLoginView(LoginActivity.this,loginlistener);
                pushView2Stack(qlv.getContentView());
                qlv.setRegisterOnClick(onclick);
            }



            // The three Google buttons share this branch. Each click launches a fresh sign-in
            // intent, and its outcome comes back in onActivityResult under CODE_LOGIN.
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_google_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_code_google_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_official_google_login")){
                // 配置谷歌登录选项
                if(mGoogleSignInOptions==null){
                    mGoogleSignInOptions =new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestId()//请求用户id
                            .requestEmail()//请求用户邮箱
                            .build();
                }

                if(mGoogleSignInClient==null){
                    mGoogleSignInClient=GoogleSignIn.getClient(LoginActivity.this, mGoogleSignInOptions);
                }

                Intent intent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(intent , CODE_LOGIN);
            }

            // The outcome of this login flow returns through onActivityResult into callbackManager
            // and then to the callback registered in onCreate.
            if(v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_facebook_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_code_facebook_login")||
                    v.getId()==MResource.getIdByName(LoginActivity.this, "id", "rl_official_facebook_login")){
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends"));

            }



        }
    };

    /**
     * On a successful result with a non-null account, builds the payload and posts it to the
     * server. On failure it only toasts and logs, so loginlistener is not called and the current
     * view stays open.
     */
    private void handleSignInResult(GoogleSignInResult signInResult) {
        //登录结果回调
        if (signInResult.isSuccess()) {
            Log.i("robin","成功");
            GoogleSignInAccount account = signInResult.getSignInAccount();
            if(account !=null){
                //登录成功后获取一些基本信息
                Log.i("robin","用户名是:"+account.getDisplayName());
                Log.i("robin","用户email是:"+account.getEmail());
                Log.i("robin","用户头像是:"+account.getPhotoUrl());
                Log.i("robin","用户Id是:"+account.getId());

                String googleresuid_name=account.getDisplayName();
                String googleresuid=account.getId();
                // The options built in onclick call only requestId and requestEmail, so getIdToken
                // returns null here. JSONObject.put with a null value leaves key "k" out of the
                // payload.
                String googleresuid_token=account.getIdToken();
                String googleresuid_email=account.getEmail();


                final JSONObject jsonStr =new JSONObject();
                // Fetched before the version checks, but only read in the branches that call
                // getDeviceId and getLine1Number.
                TelephonyManager tm = (TelephonyManager) this.getApplicationContext().getSystemService(this.getApplicationContext().TELEPHONY_SERVICE);
                final String imeil;
                String tel="无手机";
                // From API 23, READ_PHONE_STATE is a runtime permission. Without it, and from API 29,
                // where apps may not read the IMEI, placeholders are sent instead of calling the
                // phone APIs. For example, model M1 on release 9
                // gives "无手机||M1||android9".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        imeil="无法获取用户IMEIL";
                        tel=tel+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
                    }else {
                        imeil=tm.getDeviceId();
                        // Java string concatenation turns a null line number into the text "null",
                        // so model M1 on release 9 gives "null||M1||android9".
                        tel=tm.getLine1Number()+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
                    }

                }else {
                    // Releases before API 23 have no runtime permission check, so the phone APIs
                    // are called directly.
                    imeil=tm.getDeviceId();
                    tel=tm.getLine1Number()+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
                }
                // Same key layout as updateUI. Here "a" takes the email, "j" the Google account id
                // and "k" the ID token. A JSONException is only printed, so the request still goes
                // out with whatever keys were set.
                try {
                    jsonStr.put("a", googleresuid_email);
                    jsonStr.put("b", "");
                    jsonStr.put("c", 2);
                    jsonStr.put("d", LXSDKService.gameid);
                    jsonStr.put("e", imeil);
                    jsonStr.put("f", LXSDKService.agentid);
                    jsonStr.put("g", LXSDKService.appid);
                    jsonStr.put("h", tel);
                    jsonStr.put("i", googleresuid_name);
                    jsonStr.put("j", googleresuid);
                    jsonStr.put("k", googleresuid_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The network call runs on a background thread. Any exception becomes a null
                // result, which onPostExecute reports as code -1.
                new AsyncTask<Void, Void, ResultCode>() {

                    @Override
                    protected ResultCode doInBackground(Void... params) {
                        try {

                            return GetDataImpl.getInstance(LoginActivity.this).googlelogin(jsonStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                    }

                    @Override
                    protected void onPostExecute(ResultCode result) {
                        super.onPostExecute(result);


                        // Success needs a reply with code 1 and non-empty data. The user is
                        // recorded only if the parsed data has "a". If "a" is missing or parsing
                        // throws, neither listener method runs and the activity stays open.
                        if(result!=null&&result.code==1&&result.data!=null&&!"".equals(result.data)){
                            JSONObject jsondata;
                            try {
                                jsondata = new JSONObject(result.data);
                                if(!JsonUtil.isNull(jsondata, "a")){
                                    UserInfo user =new UserInfo();
                                    user.username=jsondata.getString("a");
                                    LXSDKService.userinfo = user;
                                    LXSDKService.isLogin = true;
                                    LogincallBack tc=new LogincallBack();
                                    // A missing "d" gives logintime 0, and a missing "c" gives an
                                    // empty token.
                                    tc.logintime=JsonUtil.isNull(jsondata, "d")?0:jsondata.getLong("d");
                                    tc.token=JsonUtil.isNull(jsondata, "c")?"":jsondata.getString("c");
                                    tc.username=user.username;
                                    loginlistener.loginSuccess(tc);
                                    // Finishes only after the listener has been told.
                                    LoginActivity.this.finish();


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }else{
                            // A null result, from an exception in doInBackground, gives code -1
                            // with the fallback message. Otherwise the server's own code and msg
                            // are passed on. The activity finishes in both cases.
                            int code=result!=null?result.code:-1;
                            String message=result!=null?result.msg:"服务器内部错误，请您联系客服";
                            LoginErrorMsg lem=new LoginErrorMsg(code, message);
                            loginlistener.loginError(lem);
                            LoginActivity.this.finish();


                        }
                    }


                }.execute();







            }

        }else {
            //登录失败
            Toast.makeText(getApplicationContext() , "登录失败,请检查是否安装google服务！", Toast.LENGTH_SHORT).show();
            Log.i("robin","没有成功"+signInResult.getStatus());

        }

    }

    /**
     * The Facebook SDK and its callback are set up before any view exists, so a Facebook click can
     * never run before the callback is registered. The main view is then pushed as the first view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //facebook相关
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // 获取回调管理器
        callbackManager = CallbackManager.Factory.create();
        // onSuccess ignores loginResult and reads the current AccessToken and Profile in updateUI
        // instead.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("LoginResult!!!!!!!!!!--------kadaj-----");
                        updateUI();
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("onCancel---------kadaj----");
                        // A cancel clears all WebView cookies through the legacy CookieSyncManager
                        // API. The listener is not notified and the activity stays open.
                        CookieSyncManager.createInstance(LoginActivity.this);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync(); // 清除Cookie

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only prints. No listener call, and the activity stays open.
                        System.out.println("FacebookException------kadaj-------");
                    }
                });




        Logger.msg("testmsg====启动loginactivity");
        LoginMainView lmv=new LoginMainView(this,loginlistener);
        lmv.setRegisterOnClick(onclick);
        pushView2Stack(lmv.getContentView());
    }

    /**
     * Needs both a current access token and a current profile. If either is missing, only a toast
     * is shown and loginlistener is not called.
     */
    private void updateUI() {
        boolean hasAccessToken = AccessToken.getCurrentAccessToken() != null;
        Profile profile = Profile.getCurrentProfile();
        if (hasAccessToken && profile != null) {

            // Unlike the Google path, "a" gets the profile id rather than an email, and "j" gets
            // the token's user id.
            final String facebookuid = profile.getId();
            String facebookuid_token = AccessToken.getCurrentAccessToken()
                    .getToken();
            String facebookuid_name=profile.getName();
            String facebookuid_userid=AccessToken.getCurrentAccessToken().getUserId();



            System.out.println("getUserId------------------"+AccessToken.getCurrentAccessToken().getUserId());
            System.out.println("getFirstName------------------"+profile.getFirstName());
            System.out.println("getId------------------"+profile.getId());
            System.out.println("getLastName------------------"+profile.getLastName());
            System.out.println("getMiddleName------------------"+profile.getMiddleName());
            System.out.println("getName------------------"+profile.getName());
            System.out.println("getProfilePictureUri(50, 50)------------------"+profile.getProfilePictureUri(50, 50));
            System.out.println("getCurrentProfile------------------"+Profile.getCurrentProfile().toString());


            // Same device-detail block as handleSignInResult, giving for example
            // "无手机||M1||android9" when the permission is missing or the release is API 29 or
            // later.
            final JSONObject jsonStr =new JSONObject();
            TelephonyManager tm = (TelephonyManager) this.getApplicationContext().getSystemService(this.getApplicationContext().TELEPHONY_SERVICE);
            final String imeil;
            String tel="无手机";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    imeil="无法获取用户IMEIL";
                    tel=tel+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
                }else {
                    imeil=tm.getDeviceId();
                    tel=tm.getLine1Number()+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
                }

            }else {
                imeil=tm.getDeviceId();
                tel=tm.getLine1Number()+"||"+Build.MODEL+"||android"+Build.VERSION.RELEASE;
            }
            try {
                jsonStr.put("a", facebookuid);
                jsonStr.put("b", "");
                jsonStr.put("c", 2);
                jsonStr.put("d", LXSDKService.gameid);
                jsonStr.put("e", imeil);
                jsonStr.put("f", LXSDKService.agentid);
                jsonStr.put("g", LXSDKService.appid);
                jsonStr.put("h", tel);
                jsonStr.put("i", facebookuid_name);
                jsonStr.put("j", facebookuid_userid);
                jsonStr.put("k", facebookuid_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same background pattern as the Google request, calling faceBookLogin instead.
            new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... params) {
                    try {
                        return GetDataImpl.getInstance(LoginActivity.this).faceBookLogin(jsonStr);

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    super.onPostExecute(result);


                    // Same acceptance rule as the Google path: code 1, non-empty data, and key "a"
                    // present.
                    if(result!=null&&result.code==1&&result.data!=null&&!"".equals(result.data)){
                        JSONObject jsondata;
                        try {
                            jsondata = new JSONObject(result.data);
                            if(!JsonUtil.isNull(jsondata, "a")){
                                UserInfo user =new UserInfo();
                                user.username=jsondata.getString("a");
                                // getString throws if "c" is absent. The catch is then reached
                                // before isLogin or the listener are touched, whereas tc.token
                                // below would have defaulted to "".
                                user.token=jsondata.getString("c");
                                LXSDKService.userinfo = user;
                                // Unlike the Google path, this path also stores the token on the
                                // user.
                                LXSDKService.isLogin = true;
                                LogincallBack tc=new LogincallBack();
                                tc.logintime=JsonUtil.isNull(jsondata, "d")?0:jsondata.getLong("d");
                                tc.token=JsonUtil.isNull(jsondata, "c")?"":jsondata.getString("c");
                                tc.username=user.username;
                                loginlistener.loginSuccess(tc);
                                LoginActivity.this.finish();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }else{
                        // Same failure mapping as the Google path: a null result gives code -1
                        // with the fallback message, and the activity finishes.
                        int code=result!=null?result.code:-1;
                        String message=result!=null?result.msg:"服务器内部错误，请您联系客服";
                        LoginErrorMsg lem=new LoginErrorMsg(code, message);
                        loginlistener.loginError(lem);
                        LoginActivity.this.finish();


                    }
                }


            }.execute();

        }else {

            Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every back press goes through popViewFromStack and never reaches the default Activity
     * handling.
     */
    @Override
    public void onBackPressed() {
        //取消登录
        if(!isTop()){
            popViewFromStack();
        }else{
            // When isTop() is true, popping the last view finishes the activity, and a cancel error
            // with code 2 is reported.
            popViewFromStack();
            LoginErrorMsg lem=new LoginErrorMsg(2, "取消登录");
            loginlistener.loginError(lem);


        }
    }

    @Override
    protected void onResume() {
        // A value of 1 locks portrait, and any other value locks landscape. It is reapplied on
        // every resume, before super.onResume.
        if(LXSDKService.isPortrait==1){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }

        super.onResume();

    }





    /**
     * Only logs the error code. No login state or listener is changed.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("login", "error code: " + connectionResult.getErrorCode());
    }

    /**
     * Three independent steps run in order, so a single result can trigger more than one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("kadaj==", "kadaj===resultCode=="+resultCode);
        Log.d("kadaj==", "kadaj===CODE_LOGIN=="+CODE_LOGIN);
        // 1002 is the result code RsetpswActivity returns when its back button is pressed and
        // isflag is not 2. A fresh LoginMainView is then pushed on top of the current views.
        if(resultCode==1002){
            LoginMainView lmv=new LoginMainView(this,loginlistener);
            lmv.setRegisterOnClick(onclick);
            pushView2Stack(lmv.getContentView());
        }

        if (requestCode == CODE_LOGIN) {
            //登录回调
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(signInResult);
        }

        // Called for every request code. The Facebook CallbackManager acts only on the request
        // codes it started itself.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
