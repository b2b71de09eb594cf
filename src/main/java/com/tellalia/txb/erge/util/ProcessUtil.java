/*
 * Looks up this app's processes through ActivityManager and acts on them. Helpers find the current
 * process name, the push-service process and the foreground state. exitApp finishes the given
 * activity, kills every process that the app's process list reports, and then calls System.exit.
 * All lookups go through getRunningProcessIterator, which returns null when the list is missing or
 * empty.
 */
package com.tellalia.txb.erge.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessUtil {
    /**
     * Used as the "not found" pid. Kill loops skip it so they never call killProcess(0).
     */
    private static final int INVALID_PID = 0;

    /**
     * The push process is found by this suffix on the package name, for example
     * "pkg:xg_service_v4".
     */
    private static final String PUSH_PROCESS_SUFFIX = ":xg_service_v4";

    public static String getCurrentProcessName(Context context) {
        Iterator<RunningAppProcessInfo> iterator = getRunningProcessIterator(context);
        if (iterator == null) {
            return null;
        }

        while (iterator.hasNext()) {
            RunningAppProcessInfo appProcInfo = iterator.next();
            // Matches the entry whose pid equals this process's pid. Returns null if there is no
            // match or no list.
            if (appProcInfo.pid == android.os.Process.myPid()) {
                return appProcInfo.processName;
            }
        }
        return null;
    }

    /**
     * @return 返回父进程的pid
     */
    public static int getParentPid(int pid) {
        int parentPid = -1;

        try {
            // Calls the hidden method android.os.Process.getParentPid(int) by reflection. Any
            // failure, such as a missing method, leaves the result at -1.
            parentPid = (Integer) Process.class.getDeclaredMethod("getParentPid", Integer.TYPE).invoke(null, pid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return parentPid;
    }

    public static void exitApp(Context context) {
        try {
            // The pids are collected before the activity is finished, so the list reflects the
            // processes running at that moment. Any exception is swallowed, so the method may
            // return without exiting.
            List<Integer> pids = getProcessPids(context);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            for (int pid : pids) {
                if (INVALID_PID != pid) {
                    Process.killProcess(pid);
                }
            }

            // Runs only if killing the listed processes did not already end this process.
            System.exit(0);
        } catch (Exception e) {
        }
    }

    // Other processes first, the main process last
    private static List<Integer> getProcessPids(Context context) {
        List<Integer> pids = new ArrayList<>();
        Iterator<RunningAppProcessInfo> iterator = getRunningProcessIterator(context);
        if (iterator == null) {
            return pids;
        }

        String packageName = context.getPackageName();
        while (iterator.hasNext()) {
            RunningAppProcessInfo appProcInfo = iterator.next();

            if (appProcInfo.processName.equals(packageName)) {
                pids.add(appProcInfo.pid);
            } else {
                // Non-main pids are inserted at the head. Iterating [main 100, push 200] therefore
                // yields [200, 100], so the main process is killed last.
                pids.add(0, appProcInfo.pid);
            }
        }
        return pids;
    }

    /**
     * Does nothing when no process has the push name. Any exception is swallowed.
     */
    public static void killPushProcess(Context context) {
        try {
            int pushPid = getPushProcessPid(context);
            if (INVALID_PID != pushPid) {
                Process.killProcess(pushPid);
            }
        } catch (Exception e) {
        }
    }

    public static int getPushProcessPid(Context context) {
        Iterator<RunningAppProcessInfo> iterator = getRunningProcessIterator(context);
        if (iterator == null) {
            return INVALID_PID;
        }

        String pushProcessName = context.getPackageName() + PUSH_PROCESS_SUFFIX;

        // Returns the first exact name match, or INVALID_PID when none is found.
        while (iterator.hasNext()) {
            RunningAppProcessInfo appProcInfo = iterator.next();

            if (appProcInfo.processName.equals(pushProcessName)) {
                return appProcInfo.pid;
            }
        }
        return INVALID_PID;
    }

    private static Iterator<RunningAppProcessInfo> getRunningProcessIterator(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // An empty list is mapped to null, so every caller treats it the same as a missing list.
        if (procList == null || procList.isEmpty()) {
            return null;
        } else {
            return procList.iterator();
        }
    }

    public static boolean isCurrentProcessForeground(Context context) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> rAppProcessList = mActivityManager.getRunningAppProcesses();
            if (rAppProcessList != null) {
                for (RunningAppProcessInfo rAppProcess : rAppProcessList) {
                    // Uses a substring match, so the current name "pkg" also matches
                    // "pkg:xg_service_v4". If the current name is null, contains throws, the
                    // exception is caught, and the method returns false.
                    if (rAppProcess.processName.contains(getCurrentProcessName(context))) {
                        if (rAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
