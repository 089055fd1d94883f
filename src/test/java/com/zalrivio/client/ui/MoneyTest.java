package com.zalrivio.client.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.AppTestBase;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTestBase {

    @After
    public void unpaid() {
        PaymentActivity.setPayResult("fail");
    }

    /** Opens a screen from a view of Mine and waits for its list's rows. */
    private Activity openList(String phone, int viewId, int rows) {
        click(openMine(phone).findViewById(viewId));
        Activity screen = next(home);
        waitUntil(() -> list(screen).getCount() == rows);
        return screen;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /** Taps the list's row. */
    private static void tap(Activity activity, int row) {
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    private static String rowText(Activity activity, int row, int id) {
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Gives the user gold through a paid recharge of the given item. */
    private void recharge(String id, String money, String item) {
        call("pay", "user_id", id, "money", money);
        call("pay/notify", "user_id", id, "item_id", item);
    }

    @Test
    public void buyingAVipLevelBuysTheTappedOne() {
        String id = newUser("13800000041", "1", 23.1, 113.3);
        recharge(id, "3000", "2");
        Activity upgrade = openList("13800000041", R.id.userSpecial, 4);
        assertEquals("黄金会员", rowText(upgrade, 1, R.id.item_user_upgrade_name));
        assertEquals("300/月", rowText(upgrade, 1, R.id.item_user_upgrade_app_money));

        tap(upgrade, 3);
        waitForToast("智豆不足，请先充值");
        assertFalse(upgrade.isFinishing());

        assertEquals(View.GONE, home.findViewById(R.id.mVipIcon).getVisibility());
        tap(upgrade, 1);
        waitForToast("升级成功");
        assertTrue(upgrade.isFinishing());
        waitUntil(() -> home.findViewById(R.id.mVipIcon).getVisibility() == View.VISIBLE);
        assertEquals(2, AppApplication.getUserEntity().level);
        JsonObject me = self(id);
        assertEquals("黄金会员", me.get("special_name").getAsString());
        assertEquals(0, me.get("gold").getAsInt());
    }

    /** Taps the recharge row and brings the payment screen's answer back. */
    private void pay(Activity recharge, int row) {
        tap(recharge, row);
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null
                && shadowOf(recharge).peekNextStartedActivityForResult().requestCode == 1);
        ShadowActivity.IntentForResult started = shadowOf(recharge).getNextStartedActivityForResult();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(recharge).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void rechargingGoldEndsUnpaidUnlessThePaymentSucceeds() {
        String id = newUser("13800000042", "1", 23.1, 113.3);
        Activity recharge = openList("13800000042", R.id.mGoldLayout, 4);
        assertEquals("300智豆", rowText(recharge, 1, R.id.item_recharge_app_money));
        assertEquals("30元", rowText(recharge, 1, R.id.item_recharge_price_rmb));

        pay(recharge, 1);
        waitForToast("支付失败");
        assertFalse(recharge.isFinishing());

        PaymentActivity.setPayResult("success");
        pay(recharge, 1);
        waitForToast("支付成功");
        assertTrue(recharge.isFinishing());
        waitUntil(() -> AppApplication.getUserEntity().gold == 300);
        assertEquals(300, self(id).get("gold").getAsInt());
    }

    @Test
    public void exchangingPointsChecksTheAmountThenCreditsGold() {
        String id = newUser("13800000043", "1", 23.1, 113.3);
        View mine = openMine("13800000043");
        click(mine.findViewById(R.id.mSourceLayout));
        Activity exchange = next(home);
        assertEquals("当前积分：21", text(exchange, R.id.integral_nums));
        EditText amount = exchange.findViewById(R.id.integral_exchange_nums);
        for (String wrong : new String[]{"", "25", "30"}) {
            amount.setText(wrong);
            amount.setError(null);
            click(exchange.findViewById(R.id.integral_btn_exchange));
            assertEquals(wrong, exchange.getString(R.string.integral_num_error), String.valueOf(amount.getError()));
        }
        assertEquals(21, self(id).get("score").getAsInt());

        amount.setText("20");
        click(exchange.findViewById(R.id.integral_btn_exchange));
        waitForToast("兑换成功，获得2智豆");
        assertTrue(exchange.isFinishing());
        assertEquals(1, AppApplication.getUserEntity().score);
        assertEquals(2, self(id).get("gold").getAsInt());
        waitUntil(() -> "2".equals(((TextView) mine.findViewById(R.id.user_details_money)).getText().toString()));
    }

    @Test
    public void myPointsRecordListsEachChange() {
        String id = newUser("13800000044", "1", 23.1, 113.3);
        call("score/exchange", "user_id", id, "score", "20");
        View mine = openMine("13800000044");
        click(mine.findViewById(R.id.mSourceLayout));
        Activity exchange = next(home);
        click(((TitleBar) exchange.findViewById(R.id.filter_title_bar)).getRightButton());
        Activity record = next(exchange);
        waitUntil(() -> list(record).getCount() == 4);

        assertEquals("积分兑换", rowText(record, 0, R.id.mSourceAction));
        assertEquals("-20", rowText(record, 0, R.id.mSourceValue));
        assertEquals("注册", rowText(record, 3, R.id.mSourceAction));
    }

    @Test
    public void howToEarnPointsListsTheBundledWays() {
        newUser("13800000045", "1", 23.1, 113.3);
        View mine = openMine("13800000045");
        click(mine.findViewById(R.id.mSourceLayout));
        Activity exchange = next(home);
        click(exchange.findViewById(R.id.mHowToGetSource));
        Activity how = next(exchange);

        assertEquals(7, list(how).getCount());
        assertEquals("每日登录", rowText(how, 0, R.id.mGetSourceName));
        assertEquals("+1", rowText(how, 0, R.id.mGetSourceValue));
    }
}
