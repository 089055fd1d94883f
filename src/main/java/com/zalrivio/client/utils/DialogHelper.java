/*
 * Adds to the shared dialog helper a progress dialog kept in the inherited static sProgressDlg, so
 * only one shows at a time.
 */
package com.zalrivio.client.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's dialogs: the general confirmation dialogs, and one progress dialog shown while a
 * request runs.
 */
public class DialogHelper extends com.gardefen.general.utils.DialogHelper {

    /**
     * Shows a spinner that cannot be cancelled, in place of any one already showing. Nothing is
     * shown without a context (a detached fragment's getActivity()).
     */
    public static void showProgressDlg(Context context) {
        // Called before the null check, so even a call without a context stops the previous
        // dialog.
        stopProgressDlg();
        if (context == null) {
            return;
        }
        sProgressDlg = new ProgressDialog(context);
        sProgressDlg.setIndeterminate(true);
        sProgressDlg.setCancelable(false);
        sProgressDlg.show();
    }
}
