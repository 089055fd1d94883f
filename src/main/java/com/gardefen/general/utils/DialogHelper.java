/*
 * Shows two-button confirmation dialogs and closes the progress dialog held in sProgressDlg. The
 * string and resource overloads of showDialog resolve their texts and pass them on to the full
 * form. The full form wires each button to an optional listener and shows the dialog at once.
 * stopProgressDlg dismisses whatever sProgressDlg holds and then clears it.
 */
package com.gardefen.general.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialogs with an OK and a Cancel button, and the shared progress dialog.
 */
public class DialogHelper {

    /**
     * The progress dialog on screen, if any.
     */
    protected static ProgressDialog sProgressDlg;

    /**
     * Either listener may be null; its button then only closes the dialog.
     */
    public interface OnOkClickListener {
        void onOkClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    /**
     * The buttons read the platform's OK and Cancel.
     */
    public static void showDialog(Context context, String title, String message,
                                  OnOkClickListener okListener, OnCancelClickListener cancelListener) {
        // android.R.string supplies the platform's own OK and Cancel labels, so they follow the
        // device language.
        showDialog(context, context.getString(android.R.string.ok), context.getString(android.R.string.cancel),
                title, message, okListener, cancelListener);
    }

    public static void showDialog(Context context, int okRes, int cancelRes, int titleRes, int messageRes,
                                  OnOkClickListener okListener, OnCancelClickListener cancelListener) {
        // Every id must name a string resource, since getString throws for an unknown id.
        showDialog(context, context.getString(okRes), context.getString(cancelRes),
                context.getString(titleRes), context.getString(messageRes), okListener, cancelListener);
    }

    /**
     * OK calls okListener; Cancel calls cancelListener when there is one. Either closes the dialog.
     */
    public static void showDialog(Context context, String okText, String cancelText, String title, String message,
                                  final OnOkClickListener okListener, final OnCancelClickListener cancelListener) {
        // show() is called here and the dialog is not returned, so the caller has no handle on it.
        // The context must be one that can show windows, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.onOkClick();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancelClick();
                        }
                    }
                })
                .show();
    }

    /**
     * Closes the progress dialog. Safe when none is showing or its activity has gone.
     */
    public static void stopProgressDlg() {
        // Null means no dialog was stored or it was already stopped, so repeated calls do nothing.
        if (sProgressDlg != null) {
            try {
                if (sProgressDlg.isShowing()) {
                    sProgressDlg.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window has already left the screen with its activity
            }
            // Cleared even when dismiss threw, so the next call starts with no dialog.
            sProgressDlg = null;
        }
    }
}
