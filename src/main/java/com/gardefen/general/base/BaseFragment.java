/*
 * Gives fragments the same gotoActivity shortcut as BaseActivity, building the Intent from the
 * host activity and starting it through the fragment. The one-argument form passes no extras and
 * leaves the host open.
 */
package com.gardefen.general.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the app's fragments. It makes no view of its own, so onCreateView stays the platform's
 * (null), which AndroidAnnotations fragments need to inflate their layout.
 */
public class BaseFragment extends Fragment {

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false, null);
    }

    /**
     * Starts cls with the extras, if any, and finishes the host activity when finishHost is true.
     */
    public void gotoActivity(Class<?> cls, boolean finishHost, Bundle extras) {
        // Must be non-null, so call this only while the fragment is attached; new Intent needs the
        // host as its context.
        Activity activity = getActivity();
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishHost) {
            activity.finish();
        }
    }
}
