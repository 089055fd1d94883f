/*
 * Loads recharge items from the server into the list as soon as the screen is built, and shows a
 * progress dialog while the request runs. Tapping an item takes the digits of its price, appends
 * "00", and starts a payment task for the current user on channel "upmp". Results that come back
 * under request code 1 show a toast. On success the activity finishes and tells the server, and
 * the server's reply posts a user-info event and adds the item's gold to the stored total.
 * mPosition carries the tapped item from the click to the result.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.PingxxPayAsyncTask;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.PaymentRequestEntity;
import com.zalrivio.client.model.RechargeItemsEntity;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.Logger;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseSlidrListActivity<RechargeItemsEntity> implements TitleBar.OnTitleBarClickListener {

    /**
     * Only activity results carrying this request code are read in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    private HttpHelper mRequest;

    /**
     * Written on every tap and read again when the payment result and the server reply arrive, to
     * find the item that was paid for.
     */
    private int mPosition;   // 商品位置

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_recharge);
        TitleBar titleBar = (TitleBar) findViewById(R.id.recharge_date_title_bar);
        titleBar.setTitleBarClick(this);
        mRequest = new HttpHelper();
        // The request starts at once; RechargeHandler fills the adapter and closes the progress
        // dialog whatever the outcome.
        mRequest.geRechargeItems(new RechargeHandler());
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        mPosition = position;
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        // "[^0-9]" removes every non-digit, so a price such as "30元" becomes "30".
        String price = p.matcher(getItem(position).price).replaceAll("").trim();
        PingxxPayAsyncTask task = new PingxxPayAsyncTask(RechargeActivity.this);
        PaymentRequestEntity entity = new PaymentRequestEntity();
        entity.user_id = AppApplication.getUserEntity().id;
        // Appending two zeros multiplies the whole amount by 100 as text, so "30" is sent as
        // "3000".
        entity.money = price + "00";
        entity.channel = "upmp";
        task.execute(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // pay_result is compared with "success", "fail" and "invalid". Any other value
                // shows no toast but is still logged below.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    ToastUtils.show(RechargeActivity.this, R.string.pay_success);
                    // The activity finishes before the server is notified. The callback still
                    // reads the adapter item at mPosition after that.
                    finish();
                    mRequest.paySuccessNotifyServer(AppApplication.getUserEntity().id, getItem(mPosition).id, new JsonHandler<String>() {
                        @Override
                        public void onRequestStart() {

                        }

                        @Override
                        public void onRequestSuccess(String data) {
                            //黄金修改
                            EventBus.getDefault().post(new UserInfoModifyEvent());
                            // The gold to add comes from the digits in the item's name, not from
                            // its price. For example, the name "100金币" gives 100, which is added
                            // to the user's current gold.
                            String regEx = "[^0-9]";
                            Pattern p = Pattern.compile(regEx);
                            Matcher m = p.matcher(getItem(mPosition).name);
                            String gold = m.replaceAll("").trim();
                            int updateGold = AppApplication.getUserEntity().gold + Integer.parseInt(gold);
                            UserManager.getInstance().updateGold(updateGold);
                        }

                        @Override
                        public void onRequestFailure(String errorInfo) {

                        }

                        @Override
                        public void onRequestException(String message, Throwable throwable) {

                        }
                    });
                } else if (result.equals("fail")) {
                    ToastUtils.show(RechargeActivity.this, R.string.pay_fail);
                } else if (result.equals("invalid")) {
                    ToastUtils.show(RechargeActivity.this, R.string.pay_invalid);
                }
                // Logged for every RESULT_OK return, whatever pay_result was.
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                Logger.gLog().e(result + "," + errorMsg);
            }
        }
    }

    @Override
    protected void convertView(int position, ViewHolder helper, RechargeItemsEntity item) {
        helper.setText(R.id.item_recharge_app_money, item.name);
        // The raw price string is shown with a 元 suffix. The digit-stripped form is used only for
        // payment.
        helper.setText(R.id.item_recharge_price_rmb, item.price + "元");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_recharge;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_webactivity_title", getString(R.string.titleGoldInfo));
        bundle.putString("extra_webactivity_url", "http://www.app.example/help6.html");
        // Opens the gold help page in WebActivity with a localized title.
        gotoActivity(WebActivity.class, false, bundle);
    }


    /**
     * Every outcome closes the progress dialog opened in onRequestStart. Only success adds items,
     * so after a failure the list stays empty.
     */
    class RechargeHandler extends JsonHandler<List<RechargeItemsEntity>> {

        @Override
        public void onRequestStart() {
            DialogHelper.showProgressDlg(RechargeActivity.this);
        }

        @Override
        public void onRequestSuccess(List<RechargeItemsEntity> data) {
            addAdapterItems(data);
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            DialogHelper.stopProgressDlg();
        }
    }
}
