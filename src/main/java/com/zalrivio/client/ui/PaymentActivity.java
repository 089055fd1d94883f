/*
 * Takes a whole-number amount and a channel chosen by one of three buttons, and starts a payment.
 * PingxxPayment handles the "alipay" and "wx" channels, and a PingxxPayAsyncTask handles "upacp".
 * setClick runs after view injection so all three buttons reach onClick. onActivityResult reports
 * the outcome of results that carry REQUEST_CODE_PAYMENT.
 */
package com.zalrivio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrivio.client.R;
import com.zalrivio.client.engine.PingxxPayAsyncTask;
import com.zalrivio.client.engine.PingxxPayment;
import com.zalrivio.client.model.PaymentRequestEntity;
import com.zalrivio.client.utils.Logger;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payment)
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult handles only results that carry this code.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    @ViewById(R.id.payment_money_num)
    EditText mPaymentMoneyNum;

    @ViewById(R.id.payment_type_alipay)
    Button mPaymentTypeAlipay;

    @ViewById(R.id.payment_type_wechat)
    Button mPaymentTypeWechat;

    @ViewById(R.id.payment_type_upmp)
    Button mPaymentTypeUpmp;

    @AfterViews
    void setClick() {
        mPaymentTypeAlipay.setOnClickListener(this);
        mPaymentTypeUpmp.setOnClickListener(this);
        mPaymentTypeWechat.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {

    }

    @Override
    public void onClick(View view) {
        // The amount must be non-empty. Text Integer.parseInt cannot parse, such as "12.5", or a
        // value beyond the int range counts as 0.
        String num = mPaymentMoneyNum.getText().toString();
        if (ValidateUtils.validateString(num)) {
            int money = 0;
            try {
                money = Integer.parseInt(num);
            } catch (NumberFormatException e) {
            }
            // Amounts below 10 do nothing and show no message; unparsable text counts as 0 and
            // lands here. For example, "9" is ignored and "10" proceeds.
            if (money >= 10) {
                PingxxPayment payment = new PingxxPayment(this);
                PaymentRequestEntity entity = new PaymentRequestEntity();
                entity.user_id = "406";
                // The parsed value is converted back to text, so input "010" is sent as "10".
                entity.money = money + "";
                // The pressed button's id picks the channel. Any other id builds the entity but
                // starts no payment.
                switch (view.getId()) {
                    case R.id.payment_type_alipay:
                        entity.channel = "alipay";
                        payment.pay(entity);
                        break;
                    case R.id.payment_type_upmp:
                        entity.channel = "upacp";
                        PingxxPayAsyncTask task = new PingxxPayAsyncTask(this);
                        task.execute(entity);
                        break;
                    case R.id.payment_type_wechat:
                        entity.channel = "wx";
                        payment.pay(entity);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PAYMENT) {
            // On success the pay_result and error_msg extras are shown together, separated by a
            // comma, and the error message is logged. Cancellation shows a fixed message, and
            // other result codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                ToastUtils.show(this, result + "," + errorMsg);
                Logger.gLog().e(errorMsg);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtils.show(this, "user canceled");
            }
        }
    }
}
