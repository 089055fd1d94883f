/*
 * Registers each activity with AppManager for as long as it lives, and gives subclasses one hook,
 * initializeView, to build their UI during onCreate. The gotoActivity overloads all lead to the
 * three-argument form. That form starts the target and, when asked, finishes the current activity
 * after setting isStartActvity.
 */
package com.gardefen.general.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardefen.general.AppManager;

/**
 * Base of the app's activities. onCreate runs initializeView() right after super.onCreate; the
 * content view is the subclass's own (set in initializeView, or by AndroidAnnotations after
 * onCreate returns).
 */
public abstract class BaseActivity extends Activity {

    /**
     * True once this activity has started another one and finished itself through gotoActivity,
     * so an overridden finish() can tell that from a plain close.
     */
    protected boolean isStartActvity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before initializeView, so AppExit can finish the activity from the moment it
        // exists; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        initializeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    protected abstract void initializeView();

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false, null);
    }

    public void gotoActivity(Class<?> cls, boolean finishSelf) {
        gotoActivity(cls, finishSelf, null);
    }

    /**
     * Starts cls with the extras, if any, and finishes this activity when finishSelf is true.
     */
    public void gotoActivity(Class<?> cls, boolean finishSelf, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishSelf) {
            // Set before finish() so that an overridden finish already sees the flag as true.
            isStartActvity = true;
            finish();
        }
    }
}
