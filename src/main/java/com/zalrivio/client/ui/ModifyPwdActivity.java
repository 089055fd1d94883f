/*
 * Changes the signed-in user's password from three fields: the old password, the new one and a
 * repeat of the new one. The title bar's right button runs submit, which checks the fields in
 * order and sends the change only when all pass. The left button closes the screen.
 */
package com.zalrivio.client.ui;

import android.widget.EditText;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener {
    @ViewById(R.id.modify_pwd_title_bar)
    TitleBar mModifyPwdTitleBar;
    @ViewById(R.id.modify_pwd_old)
    EditText mModifyPwdOld;
    @ViewById(R.id.modify_pwd_new)
    EditText mModifyPwdNew;
    @ViewById(R.id.modify_pwd_again)
    EditText mModifyPwdAgain;

    @Override
    protected void initializeView() {

    }

    @AfterViews
    void afterViews() {
        // This screen handles both title bar buttons: left closes it, right submits.
        mModifyPwdTitleBar.setTitleBarClick(this);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        submit();
    }

    /**
     * Fields are checked in order, old, new, again; each must pass ValidateUtils.validateString
     * and have at least 6 characters. Only the first field that fails gets an error, so with a
     * 5-character old password the other two are not checked. All three must pass before the new
     * and repeated passwords are compared.
     */
    void submit() {
        String oldPwd = mModifyPwdOld.getText().toString();
        String newPwd = mModifyPwdNew.getText().toString();
        String againPwd = mModifyPwdAgain.getText().toString();

        if (ValidateUtils.validateString(oldPwd) && oldPwd.length() >= 6) {
            if (ValidateUtils.validateString(newPwd) && newPwd.length() >= 6) {
                if (ValidateUtils.validateString(againPwd) && againPwd.length() >= 6) {
                    // A mismatch is shown on the repeat field, and no request is sent.
                    if (!newPwd.equals(againPwd)) {
                        mModifyPwdAgain.setError(getString(R.string.error_input_twice));
                    } else {
                        HttpHelper request = new HttpHelper();
                        // Only the old and new passwords go to the server; the repeat is used only
                        // for the check above.
                        request.modifyPwd(AppApplication.getUserEntity().id, oldPwd, newPwd, new JsonHandler<String>() {
                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onRequestSuccess(String result) {
                                // The server's reply is shown as a toast and the screen closes;
                                // failure and exception callbacks leave the screen open with no
                                // message.
                                ToastUtils.show(ModifyPwdActivity.this, result);
                                finish();
                            }

                            @Override
                            public void onRequestFailure(String errorInfo) {

                            }

                            @Override
                            public void onRequestException(String message, Throwable throwable) {

                            }
                        });
                    }
                } else {
                    mModifyPwdAgain.setError(getString(R.string.error_regoster_pwd_length));
                }
            } else {
                mModifyPwdNew.setError(getString(R.string.error_regoster_pwd_length));
            }
        } else {
            mModifyPwdOld.setError(getString(R.string.error_regoster_pwd_length));
        }
    }
}
