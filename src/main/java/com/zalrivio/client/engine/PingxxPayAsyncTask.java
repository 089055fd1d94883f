/*
 * Runs a payment in two phases. On a worker thread, doInBackground posts the request as a
 * URL-encoded form and pulls the charge object out of the JSON reply. On the main thread,
 * onPostExecute then either shows a failure toast or starts PaymentActivity for a result with that
 * charge. Every network, HTTP-status or JSON failure collapses to a null result, so the caller
 * only ever sees the toast. The task holds the activity until it finishes.
 */
package com.zalrivio.client.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.gardefen.general.utils.ToastUtils;
import com.pingplusplus.android.PaymentActivity;
import com.zalrivio.client.R;
import com.zalrivio.client.model.PaymentRequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Ping++ 支付: asks the app server for a charge for the payment request, then opens the Ping++
 * payment screen with it. The result comes back to the activity's onActivityResult with request
 * code 1.
 */
public class PingxxPayAsyncTask extends AsyncTask<PaymentRequestEntity, Void, String> {

    private static final int REQUEST_CODE_PAYMENT = 1;

    private Activity mActivity;

    public PingxxPayAsyncTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Posts the request's fields as a form to the server call named by its action. Returns the
     * charge's JSON text, or null when the request failed.
     */
    @Override
    protected String doInBackground(PaymentRequestEntity... params) {
        // Only the first request is used and any further arguments are ignored.
        PaymentRequestEntity entity = params[0];
        HttpURLConnection connection = null;
        try {
            // Each value passes through encode, so a null field goes as an empty value rather than
            // the text "null".
            String form = "user_id=" + encode(entity.user_id)
                    + "&channel=" + encode(entity.channel)
                    + "&money=" + encode(entity.money)
                    + "&action=" + encode(entity.action)
                    + "&status=" + encode(entity.status);
            // The action names the server path and is also sent in the form. A malformed address
            // raises MalformedURLException, which is an IOException, so it also ends in null.
            connection = (HttpURLConnection) new URL(System.getProperty("server.url") + entity.action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // Only a reply with state 1001 and a result object yields a charge; anything else
            // counts as failure.
            if (json.optInt("state") != 1001 || json.optJSONObject("result") == null) {
                return null;
            }
            return json.optJSONObject("result").toString();
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            // This runs on every return path, the failures included, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        // URLEncoder throws UnsupportedEncodingException, which is an IOException; that is why
        // this method declares IOException and why doInBackground's catch covers it.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    @Override
    protected void onPostExecute(String charge) {
        if (charge == null) {
            ToastUtils.show(mActivity, R.string.engine_pay_charge_fail);
            return;
        }
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
