/*
 * Sets up app-wide state when a process starts and tears it down on terminate. onCreate finds the
 * current process name through getProcessName. Only in the process named after the package does it
 * create the activities list and raise the two static query flags. Image loading, the HTTP client
 * and log collection are set up in every process. onTerminate stops both services, clears the
 * login state, clears notifications, finishes any tracked activities and exits.
 */
package com.velnonia.mobilephoneclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.velnonia.mobilephoneclient.service.ServiceManager;
import com.velnonia.mobilephoneclient.util.PreferenceUtils;
import com.velnonia.mobilephoneclient.util.ShowNotificationUtil;
import com.velnonia.mobilephoneclient.util.Tank;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qihoo.linker.logcollector.LogCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Stays null outside the main process; onTerminate finishes each activity listed here.
     */
    public List<Activity> activities;
    public String flag;

    public boolean needReConnect = false;
    public static boolean isLogin = false;
    public static boolean isLogined = false;
    public static boolean queryFlag = false;
    public static boolean isFirstQuery = false;

    public boolean isTraceMode = false;
    public boolean isCheckUpdate = false;


    /**
     * Returns the name of the first running process whose pid matches, or null when the system
     * gives no list or no entry matches.
     */
    public String  getProcessName(Context cxt,int pid){
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        if (processes != null) {
            Iterator iterator = processes.iterator();
            while (iterator.hasNext()){
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if(info.pid == pid){
                    processName = info.processName;
                    return processName;
                }
            }
        }
        return processName;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Tank.Debug("Application onCreate");

        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            // Only the process whose name equals the package name counts as the main one; any
            // other process leaves activities null and does not set the query flags.
            boolean defaultProcess = processName.equals("com.velnonia.mobilephoneclient");
            if (defaultProcess) {
                activities = new ArrayList<>();
                queryFlag = true;
                isFirstQuery = true;
            }
        }

        // Runs in every process, outside the main-process check above.
        initImageLoader(getApplicationContext());
        initOkHttp();
        LogCollector.setDebugMode(true);
        LogCollector.init(getApplicationContext(), "http://203.0.113.1", null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ServiceManager.stopLocationService(getApplicationContext());
        ServiceManager.stopMainService(getApplicationContext());

        // Clears both the persisted login flag and the static copy so the two agree.
        PreferenceUtils.setPrefBoolean(getApplicationContext(), "isLogin", false);
        isLogin = false;
        ShowNotificationUtil.clearNotification(getApplicationContext());
        // activities is null in a process other than the main one.
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        Tank.Debug("===onTerminate");
        // Ends the process after cleanup, so no in-memory state survives.
        System.exit(0);
    }

    public static void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, that is 3. LIFO loads the most recently requested
        // images first. Disk cache files are named by MD5 hash. Only one size of each image is
        // kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private void initOkHttp() {
        OkHttpUtils.init(this);
        // All three timeouts are 60 * 1000 = 60000 ms, that is 60 seconds.
        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")
                .setConnectTimeout(60 * 1000)
                .setReadTimeOut(60 * 1000)
                .setWriteTimeOut(60 * 1000);
    }

}
