/*
 * Lets the user pick a province and then one of its cities from the bundled JSON asset, using two
 * list dialogs in a row. switchAddr parses the asset and fills the first dialog with province
 * names. A tap there passes the chosen province object to switchCity, which shows that province's
 * cities. Only a tap in the second dialog reaches the listener, with both names. If the asset does
 * not parse as a JSON array, no dialog appears and the listener is never called.
 */
package com.zalrivio.client.engine.province_city;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrivio.client.R;
import com.zalrivio.client.engine.AssetsTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市选择: a province, then one of its cities, from assets/province_city.json, an array of
 * {"name": province, "cities": [city, ...]}.
 */
public class SwitchProvinceCity {

    /**
     * Used both to read the asset and to build both dialogs, so it has to be a context that can
     * show dialogs.
     */
    private Context mContext;

    public SwitchProvinceCity(Context context) {
        mContext = context;
    }

    public void switchAddr(final OnProvinceCitySwitchedLisenter lisenter) {
        final JSONArray provinces;
        try {
            provinces = new JSONArray(AssetsTool.readToString(mContext, "province_city.json"));
        } catch (JSONException e) {
            return;
        }
        String[] names = new String[provinces.length()];
        for (int i = 0; i < names.length; i++) {
            // Index i of names matches index i of provinces, so the dialog's which index selects
            // the same province object in onClick.
            names[i] = provinces.optJSONObject(i).optString("name");
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.engine_select_province).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchCity(provinces.optJSONObject(which), lisenter);
            }
        }).create().show();
    }

    private void switchCity(JSONObject province, final OnProvinceCitySwitchedLisenter lisenter) {
        final String provinceName = province.optString("name");
        JSONArray cities = province.optJSONArray("cities");
        // A province without a cities array gives an empty array, so its dialog shows only the
        // title and the listener cannot fire.
        final String[] names = new String[cities == null ? 0 : cities.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.optString(i);
        }
        new AlertDialog.Builder(mContext).setTitle(R.string.engine_select_city).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same names array the dialog displayed, which is why the array
                // is final and captured here.
                lisenter.onProvinceCitySwitched(provinceName, names[which]);
            }
        }).create().show();
    }

    public interface OnProvinceCitySwitchedLisenter {
        void onProvinceCitySwitched(String province, String city);
    }
}
