/*
 * Android service with no work of its own. It doubles as a static holder for SDK state: login
 * flag, user info, orientation, DES key material, device info, ids and loaded images. startService
 * starts it only when isServiceRunning does not find it among running services. Once started, it
 * asks to be restarted if killed.
 */
package com.game.lxsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.game.lxsdk.domain.DesDeclaration;
import com.game.lxsdk.domain.DeviceMsg;
import com.game.lxsdk.domain.LoadImgInfo;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.util.Logger;

import java.util.List;

public class LXSDKService extends Service{
    public static UserInfo userinfo;

    /**
     * 1 by default; LXSDKManager.setIsPortrait overwrites it.
     */
    public static int isPortrait=1;


    //是否已登录
    public static boolean isLogin=false;
    //默认的加密解密key
    public static byte[]keyValue;
    /**
     * Package-private. LXSDKManager's constructor creates it and copies its key, iv and k into
     * keyValue, iv and k.
     */
    static  DesDeclaration desDeclaration;

    public static byte[] iv;
    public static char[] k;

    /**
     * Filled by LXSDKManager.init with the IMEI or placeholder text, the number, model and OS
     * text, and the user agent.
     */
    public static DeviceMsg dm;
    /**
     * Set only when startService actually starts the service.
     */
    private static Context actx=null;
    public static String gameid;
    public static String agentid;
    public static String appid;

    /**
     * URLs come from the init request, and bitmaps are added as they load, so its image fields may
     * still be null.
     */
    public static LoadImgInfo imginfo;

    public LXSDKService() {
    }

    public static void startService(Context context){
        Logger.msg("Service==启动");
        if(!isServiceRunning(context)){
            actx=context;
            Intent startService=new Intent(context, LXSDKService.class);
            startService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(startService);
        }
        Logger.msg("Service==结束");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand();
        // START_STICKY asks the system to recreate the service after it is killed; handleCommand
        // does nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; it runs only as a started service.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleCommand() {
    }

    /**
     * 判断Service是否已经启动
     *
     * @param context
     * @return
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceInfos = am
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return false;
        }

        // Compares each running service's component with this class's component in the caller's
        // package and returns true on the first match.
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).service.equals(new ComponentName(context,
                    LXSDKService.class))) { // 获得的serviceInfo.service就是当前正在运行的service
                return true;
            }
        }

        return false;
    }


}
