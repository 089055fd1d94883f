/*
 * Builds the settings screen through AndroidAnnotations: the views are injected, afterViews shows
 * the stored OPEN and INVITE states and only then attaches the listener, and each switch change
 * updates the local toggle and sends a request to the server, reporting the outcome as a toast.
 * The title bar's left button closes the screen.
 */
package com.zalrivio.client.ui;

import android.widget.CompoundButton;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.UserEntity;
import com.zalrivio.client.widget.SwitchRowView;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置: change password, feedback, and the OPEN and INVITE toggles, each saved to the server as it
 * changes.
 */
@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener,
        CompoundButton.OnCheckedChangeListener {

    @ViewById(R.id.setting_title_bar)
    TitleBar mSettingTitleBar;
    @ViewById(R.id.setting_open)
    SwitchRowView mSettingOpen;
    @ViewById(R.id.setting_invite)
    SwitchRowView mSettingInvite;

    /**
     * Left empty: the layout comes from the EActivity annotation, and setup waits for afterViews,
     * when the injected views exist.
     */
    @Override
    protected void initializeView() {
    }

    @AfterViews
    void afterViews() {
        // The activity receives the title bar's left and right clicks; only the left one does
        // anything.
        mSettingTitleBar.setTitleBarClick(this);
        // A stored 0 means on (see UserManager.updateToggle). The listeners come after, so showing
        // the stored state saves nothing.
        mSettingOpen.getSwitchButton().setChecked(AppApplication.getUserEntity().open == 0);
        mSettingInvite.getSwitchButton().setChecked(AppApplication.getUserEntity().invite == 0);
        mSettingOpen.getSwitchButton().setOnCheckedChangeListener(this);
        mSettingInvite.getSwitchButton().setOnCheckedChangeListener(this);
    }

    @Click(R.id.setting_modify_pwd)
    void modifyPwdClick() {
        gotoActivity(ModifyPwdActivity_.class);
    }

    @Click(R.id.setting_feedback)
    void feedbackClick() {
        gotoActivity(FeedbackActivity_.class);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch that fired picks the toggle: the OPEN switch's button gives OPEN, any other
        // button INVITE; isChecked goes to updateToggle as is.
        UserManager.getInstance().updateToggle(buttonView == mSettingOpen.getSwitchButton()
                ? UserEntity.UserToggle.OPEN : UserEntity.UserToggle.INVITE, isChecked);
        // The request body is a fresh UserEntity with only the id copied from the logged-in user.
        UserEntity userEntity = new UserEntity();
        userEntity.id = AppApplication.getUserEntity().id;
        new HttpHelper().modifyUserInfo(userEntity, new JsonHandler<String>() {
            @Override
            public void onRequestSuccess(String result) {
                ToastUtils.show(SettingActivity.this, R.string.toastSettingSuccess);
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                // On failure the server's error text is shown; the switch keeps its new position.
                ToastUtils.show(SettingActivity.this, errorInfo);
            }
        });
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
