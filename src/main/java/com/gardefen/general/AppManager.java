/*
 * Keeps the open activities in a stack so the whole app can be shut down at once. BaseActivity
 * pushes each activity in onCreate and drops it in onDestroy. AppExit walks the stack from the
 * top, finishes every activity that is still running, empties the stack and then ends the process.
 */
package com.gardefen.general;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the activities that are open, so that the whole app can be closed at once.
 * BaseActivity adds each activity when it is created and removes it when it is destroyed.
 */
public class AppManager {

    /**
     * Created on the first getAppManager call and kept for the life of the process.
     */
    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every open activity, newest first, then ends the process.
     */
    public void AppExit(Context context) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
