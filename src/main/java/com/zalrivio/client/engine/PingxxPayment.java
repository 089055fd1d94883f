/*
 * Starts a new PingxxPayAsyncTask for the held activity on each pay call. An AsyncTask can execute
 * only once, so no task is reused.
 */
package com.zalrivio.client.engine;

import android.app.Activity;

import com.zalrivio.client.model.PaymentRequestEntity;

/**
 * Ping++ 支付. Each payment runs a PingxxPayAsyncTask, so the result comes back to the activity's
 * onActivityResult with request code 1.
 */
public class PingxxPayment {

    private Activity mActivity;

    public PingxxPayment(Activity activity) {
        mActivity = activity;
    }

    public void pay(PaymentRequestEntity entity) {
        new PingxxPayAsyncTask(mActivity).execute(entity);
    }
}
