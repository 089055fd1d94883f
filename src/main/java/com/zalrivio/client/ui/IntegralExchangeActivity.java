/*
 * Lets the user trade points: it shows the current score, validates the typed amount and sends the
 * exchange request for the user's id. On success the handler posts a user-info change event,
 * subtracts the amount from the stored score, shows the server's message and closes the screen.
 * The title bar's right button opens the points record, and a link opens the help list.
 */
package com.zalrivio.client.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.utils.Logger;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_integral_exchange)
public class IntegralExchangeActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener {

	@ViewById(R.id.filter_title_bar)
	TitleBar mFilterTitleBar;
	@ViewById(R.id.integral_nums)
	TextView mIntegralNums;
	@ViewById(R.id.integral_exchange_nums)
	EditText mIntegralExchangeNums;
	@ViewById(R.id.integral_btn_exchange)
	Button mIntegralBtnExchange;
	@ViewById(R.id.mHowToGetSource)
	TextView mHowToGetSource;

	@Override
	protected void initializeView() {
	}

	@AfterViews
	void afterViews() {
		mFilterTitleBar.setTitleBarClick(this);
		Logger.gLog().e(AppApplication.getUserEntity().score);
		mIntegralNums.setText(String.format(getString(R.string.integral_nums), AppApplication.getUserEntity().score + ""));
	}

	@Click(R.id.mHowToGetSource)
	void goToHowToGet() {
		gotoActivity(HowToGetSourceActivity.class);
	}

	@Click(R.id.integral_btn_exchange)
	void exchange() {
		String str = mIntegralExchangeNums.getText().toString();
		int n = 0;
		if (ValidateUtils.validateString(str)) {
			// A value beyond the int range leaves n at 0, so the amount error shows.
			try {
				n = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		// The amount must be positive, a multiple of 10 and no more than the score. With a score
		// of 95, 90 is sent while 100 and 25 are refused, as is any text that leaves n at 0.
		if (n > AppApplication.getUserEntity().score || n <= 0 || n % 10 != 0) {
			mIntegralExchangeNums.setError(getString(R.string.integral_num_error));
		} else {
			// 兑换操作
			HttpHelper request = new HttpHelper();
			request.integralExchange(AppApplication.getUserEntity().id, n, new ExchangeHandler());
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		gotoActivity(SourceRecordActivity.class);
	}

	class ExchangeHandler extends JsonHandler<String> {

		@Override
		public void onRequestStart() {
			DialogHelper.showProgressDlg(IntegralExchangeActivity.this);
		}

		@Override
		public void onRequestSuccess(String result) {
			EventBus.getDefault().post(new UserInfoModifyEvent());
			int oldScore = AppApplication.getUserEntity().score;
			// The amount is parsed again from the field instead of being kept from the click, so
			// the new score uses what the field holds now; 95 minus 90 stores 5.
			int exchangedScore = Integer.parseInt(mIntegralExchangeNums.getText().toString());
			int score = oldScore - exchangedScore;
			UserManager.getInstance().updateIntegral(score);
			DialogHelper.stopProgressDlg();
			ToastUtils.show(IntegralExchangeActivity.this, result);
			finish();
		}

		@Override
		public void onRequestFailure(String errorInfo) {
			DialogHelper.stopProgressDlg();
			ToastUtils.show(IntegralExchangeActivity.this, errorInfo);
		}

		/**
		 * An exception only closes the progress dialog and shows no message, while a failure also
		 * shows the error text.
		 */
		@Override
		public void onRequestException(String msg, Throwable error) {
			DialogHelper.stopProgressDlg();
		}
	}
}
