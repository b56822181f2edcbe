/*
 * Sets up app-wide libraries when each process of the app starts and publishes the application
 * instance as a static context. onCreate stores the context first, then sets up QR scanning, crash
 * reporting and the preferences helper. It registers push only when the running process is the
 * package's main process. The protocol version and update flags are static state kept for other
 * code.
 */
package com.xh.starloop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class StarLoopApplication extends Application {
    /**
     * Set in onCreate and null before it; getContext returns this same field.
     */
    public static Context context;

    /**
     * 协议版本
     */
    public static byte protocolVersion = 4;

    /**
     * 设备升级通知开关
     */
    public static boolean DEVICEUPDATE;

    /**
     * 用户设备升级通知开关
     */
    public static boolean USER__DEVICE_UPDATE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library setup, so code those calls trigger can already reach
        // getContext.
        context = this;
        //初始化二维码扫描库
        ZXingLibrary.initDisplayOpinion(this);
        //初始化Bugly崩溃上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //初始化SharedPreferences工具
        SharedPreferencesUtils.init(this);
        // Other processes of the app skip push registration but still run the setup above.
        if (shouldInit()) {
            //注册小米推送
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    /*
     * 判断当前是否为主进程
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Matches the entry whose pid is this process and whose name equals the package name; no
        // match, including an empty list, gives false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public static Context getContext() {
        return context;
    }


}
