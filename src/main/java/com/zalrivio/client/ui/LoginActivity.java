/*
 * Login screen built with AndroidAnnotations: the generated LoginActivity_ injects the @ViewById
 * fields, calls afterViews once they are set and binds the @Click methods to their view ids.
 * afterViews prefills the phone field from preferences. loginClick checks the phone, the password
 * and the stored location, then fills a TempLoginEntity with coordinates, credentials, push
 * channel id, device-token hash and province, city and district, and passes it to
 * HttpHelper.login. Back and the title bar's left button both return to GuideActivity with a slide
 * animation.
 */
package com.zalrivio.client.ui;

import android.widget.Button;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.model.TempLoginEntity;
import com.zalrivio.client.utils.AppUtils;
import com.zalrivio.client.utils.Logger;
import com.zalrivio.client.widget.ClearEditText;
import com.zalrivio.client.widget.ShowPwdEditText;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.DigestUtils;
import com.gardefen.general.utils.PreferencesUtils;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 登录界面
 */

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {

    @ViewById(R.id.login_title_bar)
    TitleBar mTitleBar;
    @ViewById(R.id.edit_login_user)
    ClearEditText mEditLoginUser;
    @ViewById(R.id.edit_login_pwd)
    ShowPwdEditText mEditLoginPwd;
    @ViewById(R.id.login_activity_edit_forget_pwd)
    TextView mForgetPwd;
    @ViewById(R.id.mGoRegister)
    TextView mGoRegister;
    @ViewById(R.id.login_activity_login_button)
    Button mLoginButton;


    @Override
    protected void initializeView() {

    }

    @AfterViews
    void afterViews() {
        mTitleBar.setTitleBarClick(this);

        // Last user name saved under this key; only a non-empty value is put in the field.
        String phone = PreferencesUtils.getString(LoginActivity.this, "preferences_user_name");
        if (ValidateUtils.validateString(phone)) {
            mEditLoginUser.setText(phone);
        }
    }

    @Click(R.id.login_activity_login_button)
    void loginClick() {
        final String phone = mEditLoginUser.getText().toString();
        final String pwd = mEditLoginPwd.getText().toString();

        // Checks stop at the first failure, in this order: phone format, empty password, missing
        // location. A request is sent only when all three pass.
        if (!ValidateUtils.isMobile(phone)) {
            mEditLoginUser.setError(getString(R.string.uname_null_warring));
        } else if (!ValidateUtils.validateString(pwd)) {
            mEditLoginPwd.setError(getString(R.string.pwd_null_warring));
        } else if (AppApplication.getBdLocation() == null) {
            Logger.gLog().e("location get error");
            ToastUtils.show(this, R.string.dynamic_deal_error);
        } else {
            // If no push channel id is set, the MD5 hash of the device token is stored as the
            // channel id, so channel_id and token then carry the same hash.
            if (!ValidateUtils.validateString(AppApplication.getChannelId())) {
                Logger.gLog().e("push error");
                AppApplication.setChannelId(DigestUtils.md5Encrypt(AppUtils.getDeviceToken(getApplicationContext())));
            }
            HttpHelper request = new HttpHelper();
            TempLoginEntity loginEntity = new TempLoginEntity();
            loginEntity.lat = AppApplication.getLatitude();
            loginEntity.lng = AppApplication.getLongitude();
            loginEntity.phone = phone;
            loginEntity.pwd = pwd;

            loginEntity.channel_id = AppApplication.getChannelId();
            loginEntity.token = DigestUtils.md5Encrypt(AppUtils.getDeviceToken(LoginActivity.this));
            //登陆时上传省级行政等信息
            String p, c, s;
            // Each region name falls back to the value saved in preferences when the current
            // location has none.
            p = ValidateUtils.validateString(AppApplication.getBdLocation().getProvince()) ?
                    AppApplication.getBdLocation().getProvince() :
                    PreferencesUtils.getString(LoginActivity.this, "preferences_local_province");
            c = ValidateUtils.validateString(AppApplication.getBdLocation().getCity()) ?
                    AppApplication.getBdLocation().getCity() :
                    PreferencesUtils.getString(LoginActivity.this, "preferences_local_city");
            s = ValidateUtils.validateString(AppApplication.getBdLocation().getDistrict()) ?
                    AppApplication.getBdLocation().getDistrict() :
                    PreferencesUtils.getString(LoginActivity.this, "preferences_local_district");
            loginEntity.province = p;
            loginEntity.district = s;
            loginEntity.city = c;
            // The request is sent with this activity as its first argument; this method does
            // nothing with the outcome.
            request.login(this, loginEntity);
        }

    }

    @Click(R.id.login_activity_edit_forget_pwd)
    void forgetPwd() {
        gotoActivity(ForgetPwdActivity_.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back behaves exactly like the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    public void onLeftClick() {
        gotoActivity(GuideActivity.class, true);
        finish();
        // Slide-in-from-left and slide-out-to-right transition for the switch back to
        // GuideActivity.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
    }

    @Override
    public void onRightClick() {

    }

    @Click(R.id.mGoRegister)
    void goRegister() {
        gotoActivity(RegisterActivity_.class, true);
    }

}
