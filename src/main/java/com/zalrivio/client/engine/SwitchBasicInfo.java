/*
 * Shows pickers for height, weight and birthday on the held context and reports the choice as a
 * string through OnSwitchedListener. Height and weight share switchNumber, which lists every whole
 * value in a range with its unit but reports the bare number. The birthday uses a DatePickerDialog
 * that opens at month index 0, which is January.
 */
package com.zalrivio.client.engine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.zalrivio.client.R;

import java.util.Locale;

/**
 * 基本资料选择: height, weight and birthday pickers.
 */
public class SwitchBasicInfo {

    private Context mContext;

    public SwitchBasicInfo(Context context) {
        mContext = context;
    }

    /**
     * Reports the height in cm as a plain number, e.g. "170".
     */
    public void switchHeight(OnSwitchedListener listener) {
        switchNumber(R.string.height, 140, 220, "cm", listener);
    }

    /**
     * Reports the weight in kg as a plain number, e.g. "55".
     */
    public void switchWeight(OnSwitchedListener listener) {
        switchNumber(R.string.weight, 35, 150, "kg", listener);
    }

    /**
     * Reports the date as yyyy-MM-dd; no date after today can be picked.
     */
    public void switchBirthday(final OnSwitchedListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, so adding 1 turns December's 11 into 12, and %02d
                // pads month and day to two digits.
                listener.onSwitched(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, 1990, 0, 1);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void switchNumber(int title, final int min, int max, String unit,
                              final OnSwitchedListener listener) {
        // The range includes both ends, so height's 140 to 220 gives 81 items and weight's 35 to
        // 150 gives 116.
        String[] items = new String[max - min + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = (min + i) + unit;
        }
        new AlertDialog.Builder(mContext).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item, so adding min recovers the value; for
                // height, index 30 reports "170".
                listener.onSwitched(String.valueOf(min + which));
            }
        }).create().show();
    }

    public interface OnSwitchedListener {
        void onSwitched(String info);
    }
}
