/*
 * Keeps a process-wide list of open activities so code can finish one class, all of them, or all
 * but the main one, and can end the app. Activities are tracked only after addActivity and are
 * dropped by removeActivity or the finish methods. Static helpers look up the current process
 * name, test whether a package is installed, and check whether the app's process is running.
 */
package com.pribedex.monster.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pribedex.monster.android.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    private Context context = null;
    /**
     * Created lazily by addActivity, so finishActivity and removeActivity need at least one
     * earlier addActivity call.
     */
    private ArrayList<Activity> activities;

    // 单例模式
    private static ActivityStack instance;
    private static final byte[] lock = new byte[]{};

    private ActivityStack() {
        context = MyApplication.getInstance();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public static final String getCurrentProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Keeps scanning until a process with this pid appears, sleeping 100 ms between tries. It
        // never returns null, but it blocks the calling thread until a name is found.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            // sleep 以毫秒为单位，这里等待 100 毫秒后重试
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which leaves installed false.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installed;
    }

    public static boolean isAppRunning() {
        ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (int i = 0; i < list.size(); i++) {
            // Compares against the fixed package name, so any running process with exactly that
            // name counts, including this one.
            if (list.get(i).processName.equals("com.pribedex.monster.android")) {
                return true;
            }
        }
        return false;
    }


    public void addActivity(Activity atv) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(atv);
    }

    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        // Matches the exact runtime class, so subclasses of cls stay open. Removal goes through
        // the iterator to avoid ConcurrentModificationException.
        synchronized (lock) {
            while (it.hasNext()) {
                Activity atv = it.next();
                if (cls.equals(atv.getClass())) {
                    atv.finish();
                    it.remove();
                }
            }
        }
    }

    public void finishAll() {
        if (activities != null) {
            for (int i = 0, size = activities.size(); i < size; i++) {
                if (null != activities.get(i)) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishAllExceptMain() {
        if (activities != null) {
            for (int i = 0, size = activities.size(); i < size; i++) {
                Activity activity = activities.get(i);
                // Matches a substring of the local class name, so any activity whose name contains
                // MainActivity stays open. The list is still cleared, so those activities remain
                // open but are no longer tracked.
                if (activity != null && !activity.getLocalClassName().contains("MainActivity")) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

    //退出应用程序
    public void exitApp() {
        finishAll();
        // After every tracked activity is finished, the system is asked to kill this package's
        // background processes, and then the VM ends with status 0, so nothing after this call
        // runs.
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(context.getPackageName());
        System.exit(0);
    }
}
