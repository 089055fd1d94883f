/*
 * Collects phone, sex, interest, password and an SMS captcha, then registers the user and logs
 * them in with the same credentials. Requesting a captcha starts a 60-second countdown on the
 * resend button. When the server replies, the reply is stored in codes as a key mapped to the
 * phone it was sent for. registerClick goes ahead only when the typed captcha is a key in codes
 * that maps to the phone currently entered. An SMS content observer is registered after views are
 * injected and given the captcha field. onDestroy unregisters it and cancels the countdown. The
 * agreement checkbox drives whether the register button is enabled.
 */
package com.zalrivio.client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.components.SmsContent;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.TempLoginEntity;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.utils.AppUtils;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import java.util.Hashtable;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 注册首界面
 */
@EActivity(R.layout.activity_regist_first)
public class RegisterActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, TitleBar.OnTitleBarClickListener {

    @ViewById(R.id.regist_first_title_bar)
    TitleBar mTitlebar;

    @ViewById(R.id.regist_first_btnregist)
    Button mbtnRegister;

    @ViewById(R.id.regist_first_edit_user)
    EditText mRegistFirstEditUser;

    @ViewById(R.id.regist_first_sex_radiogroup)
    RadioGroup mRegistFirstSexRadiogroup;

    @ViewById(R.id.regist_first_hobby_radiogroup)
    RadioGroup mRegistFirstHobbyRadiogroup;
    @ViewById(R.id.regist_first_checkbox_accept)
    CheckBox mRegistFirstCheckboxAccept;

    @ViewById(R.id.regist_first_edit_captcha)
    EditText mRegistFirstEditCaptcha;

    @ViewById(R.id.regist_first_edit_pwd)
    EditText mRegistFirstEditPwd;
    @ViewById(R.id.regist_first_resend)
    Button mRegistFirstResend;

    @ViewById(R.id.regist_first_user_agreement)
    TextView mRegistFirstUserAgreement;

    /**
     * phone and pwd are kept as fields because the register success callback reads them again to
     * log in.
     */
    private String phone;
    private String pwd;
    /**
     * Created on the first captcha reply. Each server reply is a key and the phone it was
     * requested for is its value, so captchas for several numbers can be held at once.
     */
    private Map<String, String> codes;
    double longitude;
    double latitude;
    // 设置短信回调代码
    private SmsContent content;
    /**
     * Null until a captcha is first requested, which is why onDestroy checks it.
     */
    private CustomCount count;

    @AfterViews
    void registerSmsContent() {
        mRegistFirstCheckboxAccept.setOnCheckedChangeListener(this);
        content = new SmsContent(new Handler(), this, mRegistFirstEditCaptcha);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        mTitlebar.setTitleBarClick(this);
    }

    @Override
    protected void initializeView() {
    }

    @Click(R.id.regist_first_user_agreement)
    void openWeb() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_webactivity_title",
                getString(R.string.regist_user_agreement));
        bundle.putString("extra_webactivity_url", "http://www.app.example/site/m/agreement.html");
        gotoActivity(WebActivity.class, false, bundle);
    }

    @Click(R.id.regist_first_resend)
    void sendClick() {
        // This local phone shadows the field. The callback below captures it, so each reply is
        // stored against the number typed when the request was sent.
        String phone = mRegistFirstEditUser.getText().toString();
        if (!ValidateUtils.isMobile(phone)) {
            mRegistFirstEditUser.setError(getString(R.string.phoneno_format_error));
        } else {
            // The button stays disabled until CustomCount.onFinish: 60 000 ms in ticks of 1000 ms.
            // The countdown runs whether or not the request succeeds.
            mRegistFirstResend.setEnabled(false);
            count = new CustomCount(60 * 1000, 1000);
            count.start();

            HttpHelper request = new HttpHelper();
            request.getRegistCaptcha(phone, new JsonHandler<String>() {
                @Override
                public void onRequestStart() {
                }

                @Override
                public void onRequestSuccess(String result) {
                    if (codes == null) {
                        codes = new Hashtable<>();
                    }
                    // For example, a reply R for number P stores R→P. Asking again for the same
                    // number adds another key, and earlier keys stay valid.
                    codes.put(result, phone);
                }

                @Override
                public void onRequestFailure(String errorInfo) {
                    ToastUtils.show(RegisterActivity.this, errorInfo);
                }

                @Override
                public void onRequestException(String message, Throwable throwable) {
                    ToastUtils.show(RegisterActivity.this, R.string.dynamic_deal_error);
                }
            });
        }

    }

    /**
     * 注册
     */
    @Click(R.id.regist_first_btnregist)
    void registerClick() {
        String username;
        String sex;
        String hobby;
        String captcha;
        phone = mRegistFirstEditUser.getText().toString();
        // Any state other than the man radio button gives "2", including when nothing is checked
        // and the id is -1. The same holds for hobby below.
        if (mRegistFirstSexRadiogroup.getCheckedRadioButtonId() == R.id.regist_first_sex_radio_man) {
            sex = "1";
        } else {
            sex = "2";
        }
        if (mRegistFirstHobbyRadiogroup.getCheckedRadioButtonId() == R.id.regist_first_hobby_radio_man) {
            hobby = "1";
        } else {
            hobby = "2";
        }

        pwd = mRegistFirstEditPwd.getText().toString();
        captcha = mRegistFirstEditCaptcha.getText().toString();
        // The checks run in order, and only the first failing one sets its error. Later fields are
        // not checked until it passes.
        if (!ValidateUtils.validateString(phone) || !ValidateUtils.isMobile(phone)) {
            mRegistFirstEditUser.setError(getString(R.string.phoneno_format_error));
        } else if (!ValidateUtils.validateString(captcha)) {
            mRegistFirstEditCaptcha.setError(getString(R.string.error_input_code_null));
        } else if (codes == null || !codes.containsKey(captcha)) {
            mRegistFirstEditCaptcha.setError(getString(R.string.error_input_code));
        } else if (codes.containsKey(captcha) && !codes.get(captcha).equals(phone)) {
            mRegistFirstEditCaptcha.setError(getString(R.string.error_input_code));
        } else if (!ValidateUtils.validateString(pwd)) {
            mRegistFirstEditPwd.setError(getString(R.string.error_regoster_pwd_null));
        } else if (pwd.length() < 6) {
            mRegistFirstEditPwd.setError(getString(R.string.error_regoster_pwd_length));
        } else if (AppApplication.getBdLocation() == null) {
            ToastUtils.show(this, R.string.dynamic_deal_error);
        } else {
            username = "";
            HttpHelper request = new HttpHelper();
            UserEntity entity = new UserEntity();
            entity.phone = phone;
            // The nickname defaults to the phone number.
            entity.nickname = phone;
            entity.sex = sex;
            entity.interest = hobby;
            entity.password = pwd;
            request.register(entity, username, captcha, new JsonHandler<String>() {
                @Override
                public void onRequestStart() {
                    DialogHelper.showProgressDlg(RegisterActivity.this);
                }

                @Override
                public void onRequestSuccess(String result) {
                    // After registering, the same phone and password are used to log in. They are
                    // sent with the current coordinates, channel id, device token and location
                    // names.
                    DialogHelper.stopProgressDlg();
                    TempLoginEntity loginEntity = new TempLoginEntity();
                    loginEntity.lat = AppApplication.getLatitude();
                    loginEntity.lng = AppApplication.getLongitude();
                    loginEntity.phone = phone;
                    loginEntity.pwd = pwd;
                    loginEntity.channel_id = AppApplication.getChannelId();
                    loginEntity.token = AppUtils.getDeviceToken(RegisterActivity.this);
                    loginEntity.province = AppApplication.getBdLocation().getProvince();
                    loginEntity.city = AppApplication.getBdLocation().getCity();
                    loginEntity.district = AppApplication.getBdLocation().getDistrict();
                    request.login(RegisterActivity.this, loginEntity);
                }

                @Override
                public void onRequestFailure(String errorInfo) {
                    ToastUtils.show(RegisterActivity.this, errorInfo);
                    DialogHelper.stopProgressDlg();
                }

                @Override
                public void onRequestException(String message, Throwable throwable) {
                    DialogHelper.stopProgressDlg();
                }
            });
        }
    }

    /**
     * Drives the resend button's label while it is disabled and enables it again when time runs
     * out.
     */
    public class CustomCount extends CountDownTimer {

        public CustomCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mRegistFirstResend.setEnabled(true);
            mRegistFirstResend.setText(getString(R.string.send));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 59 400 ms left shows "59" followed by the
            // resend text.
            mRegistFirstResend.setText((millisUntilFinished / 1000) + getString(R.string.resend));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Registering is possible only while the agreement box is checked.
        mbtnRegister.setEnabled(isChecked);
    }

    @Override
    public void onLeftClick() {
        // Returns to GuideActivity, finishes, and plays a slide-from-left transition.
        gotoActivity(GuideActivity.class, true);
        finish();
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
                R.anim.umeng_fb_slide_out_from_right);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the left title button instead of the default.
        onLeftClick();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer must be removed here, or it keeps receiving SMS changes after the activity
        // is gone.
        getContentResolver().unregisterContentObserver(content);
        if (count != null) {
            count.cancel();
        }
    }
}
