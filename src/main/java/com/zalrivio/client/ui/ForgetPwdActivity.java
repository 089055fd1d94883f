/*
 * Resets a forgotten password in two steps: the user requests a captcha for a mobile number, then
 * submits the number, the captcha and a new password. Each captcha string the server returns is
 * stored against the number it was requested for. Submit sends the reset only when the typed
 * captcha is a stored key whose number matches the current field. A 60-second countdown keeps the
 * request button disabled between requests, and an SMS content observer given the captcha field is
 * registered after the views bind and unregistered on destroy.
 */
package com.zalrivio.client.ui;

import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrivio.client.R;
import com.zalrivio.client.components.SmsContent;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forgetpwd)
public class ForgetPwdActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {

	@ViewById(R.id.forget_title_bar)
	TitleBar mTitleBar;
	@ViewById(R.id.forget_pwd_mobile_edit)
	EditText mForgetPwdMobileEdit;
	@ViewById(R.id.forget_pwd_new_pwd_edit)
	EditText mForgetPwdNewPwdEdit;
	@ViewById(R.id.forget_pwdcaptcha_edit)
	EditText mForgetPwdcaptchaEdit;
	@ViewById(R.id.forget_pwd_get_captcha)
	Button mForgetPwdGetCaptcha;
	@ViewById(R.id.forget_pwd_submit)
	Button mForgetPwdSubmit;

	private SmsContent content;

	/**
	 * Maps each captcha returned by the server to the mobile number it was requested for. It is
	 * created on the first success, so it stays null until one arrives, and it can hold entries
	 * for several numbers at once.
	 */
	private Map<String, String> codes;

	private CustomCount mCount;

	@Override
	protected void initializeView() {
	}

	@AfterViews
	void registerSmsContent() {
		mTitleBar.setTitleBarClick(this);
		// Passing true also notifies the observer about changes under any descendant of the SMS
		// URI, not just the root.
		content = new SmsContent(new Handler(), this, mForgetPwdcaptchaEdit);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@AfterTextChange(R.id.forget_pwd_mobile_edit)
	void afterTextChangedOnMobile(Editable editable, TextView moble) {
		// The request button is enabled only while the field passes validateString and holds at
		// least 11 characters; the full mobile check waits until the click.
		if (ValidateUtils.validateString(editable.toString()) && editable.length() >= 11) {
			mForgetPwdGetCaptcha.setEnabled(true);
		} else {
			mForgetPwdGetCaptcha.setEnabled(false);
		}
	}

	@Click(R.id.forget_pwd_get_captcha)
	void getCaptchaClcik() {
		final String phone = mForgetPwdMobileEdit.getText().toString();
		if (!ValidateUtils.isMobile(phone)) {
			mForgetPwdMobileEdit.setError(getString(R.string.phoneno_format_error));
		} else {

			// Disabling the button and starting the 60000 ms timer with 1000 ms ticks blocks
			// repeat clicks before the request returns; CustomCount re-enables the button when it
			// finishes.
			mForgetPwdGetCaptcha.setEnabled(false);
			mCount = new CustomCount(60000, 1000);
			mCount.start();
			// 获取验证码
			HttpHelper request = new HttpHelper();
			request.getPwdCaptcha(phone, new JsonHandler<String>() {
				@Override
				public void onRequestSuccess(String t) {
					if (codes == null) {
						codes = new HashMap<String, String>();
					}
					codes.put(t, phone);
				}

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onRequestFailure(String result) {
					ToastUtils.show(ForgetPwdActivity.this, result);
				}

				@Override
				public void onRequestException(String msg, Throwable error) {
					ToastUtils.show(ForgetPwdActivity.this, R.string.dynamic_deal_error);
				}
			});
		}
	}

	@Click(R.id.forget_pwd_submit)
	void submit() {
		final String ph = mForgetPwdMobileEdit.getText().toString();
		String pwd = mForgetPwdNewPwdEdit.getText().toString();
		String code = mForgetPwdcaptchaEdit.getText().toString();
		if (!ValidateUtils.validateString(ph) || !ValidateUtils.isMobile(ph)) {
			mForgetPwdMobileEdit.setError(getString(R.string.phoneno_format_error));
		} else if (!ValidateUtils.validateString(code)) {
			mForgetPwdcaptchaEdit.setError(getString(R.string.error_input_code_null));
		} else if (codes == null || !codes.containsKey(code)) {
			mForgetPwdcaptchaEdit.setError(getString(R.string.error_input_code));
		} else if (codes.containsKey(code) && !codes.get(code).equals(ph)) {
			mForgetPwdcaptchaEdit.setError(getString(R.string.error_input_code));
		} else if (!ValidateUtils.validateString(pwd)) {
			mForgetPwdNewPwdEdit.setError(getString(R.string.error_regoster_pwd_null));
		} else if (pwd.length() < 6) {
			mForgetPwdNewPwdEdit.setError(getString(R.string.error_regoster_pwd_length));
		} else {
			// 重置密码
			HttpHelper request = new HttpHelper();
			request.resetPwd(ph, code, pwd, new JsonHandler<String>() {
				@Override
				public void onRequestSuccess(String t) {
					DialogHelper.stopProgressDlg();
					finish();
				}

				@Override
				public void onRequestStart() {
					DialogHelper.showProgressDlg(ForgetPwdActivity.this);
				}

				@Override
				public void onRequestFailure(String result) {
					ToastUtils.show(ForgetPwdActivity.this, result);
					DialogHelper.stopProgressDlg();
				}

				@Override
				public void onRequestException(String msg, Throwable error) {
					ToastUtils.show(ForgetPwdActivity.this, R.string.dynamic_deal_error);
					DialogHelper.stopProgressDlg();
				}
			});

		}
	}

	/*
	 * 定时器
	 */
	public class CustomCount extends CountDownTimer {

		public CustomCount(long millisInFuture, long countDownInterval) {
			/*
			 * 第一个参数：总时间 第二个参数：间隔时间
			 */
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mForgetPwdGetCaptcha.setEnabled(true);
			mForgetPwdGetCaptcha.setText(getString(R.string.send));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds left: a tick at 45500 ms shows 45 followed by
			// the resend text.
			mForgetPwdGetCaptcha.setText(millisUntilFinished / 1000 + getString(R.string.resend));
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps onTick and onFinish from touching this screen's button after
		// it is destroyed.
		codes = null;
		getContentResolver().unregisterContentObserver(content);
		if (mCount != null) {
			mCount.cancel();
		}
	}

}
