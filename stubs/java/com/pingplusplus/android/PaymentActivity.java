// Stand-in for the payment screen of the Ping++ payment SDK, which no registry serves. It is not
// the maker's code. A billing service is not rebuilt: this screen takes no payment and answers
// unpaid ("fail") to the activity that started it. Only a test may set another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started with startActivityForResult and a charge in EXTRA_CHARGE. It finishes at once with
 * RESULT_OK and the extras "pay_result" and "error_msg".
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    /**
     * Ping++ also answers "cancel" and "invalid"; here those, like "success", come only from
     * setPayResult.
     */
    private static String sPayResult = "fail";

    /**
     * For tests only: no app code calls it.
     */
    public static void setPayResult(String payResult) {
        sPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", sPayResult);
        data.putExtra("error_msg", "success".equals(sPayResult) ? "" : "no payment service");
        setResult(RESULT_OK, data);
        finish();
    }
}
