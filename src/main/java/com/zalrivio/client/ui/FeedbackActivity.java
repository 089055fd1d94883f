/*
 * Sends a free-text feedback message from the user. AndroidAnnotations binds the layout and
 * fields, so initializeView has nothing to do. The right title button calls submit, which checks
 * the text with ValidateUtils before sending it along with the user's id.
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

/**
 * 用户反馈信息
 */
@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener {

    @Override
    protected void initializeView() {
        // nothing to do
    }

    @ViewById(R.id.feedback_title_bar)
    TitleBar titleBar;

    @ViewById(R.id.feedback_content)
    EditText mEditText;

    @AfterViews
    void afterViews() {
        titleBar.setTitleBarClick(this);
    }

    /**
     * Text that fails validateString only shows a toast; nothing is sent.
     */
    void submit() {
        HttpHelper request = new HttpHelper();
        String feedBackInfo = mEditText.getText().toString();
        if (!ValidateUtils.validateString(feedBackInfo)) {
            ToastUtils.show(this, R.string.feedback_input_error);
        } else {

            request.feedback(AppApplication.getUserEntity().id, feedBackInfo,
                new JsonHandler<String>() {

                    @Override
                    public void onRequestStart() {
                        // nothing to do
                    }

                    // Shows the server's reply text, then closes the screen. A failure shows its
                    // message and leaves the text for another try, and an exception does nothing.
                    @Override
                    public void onRequestSuccess(String result) {
                        ToastUtils.show(FeedbackActivity.this, result);
                        FeedbackActivity.this.finish();
                    }

                    @Override
                    public void onRequestFailure(String errorInfo) {
                        ToastUtils.show(FeedbackActivity.this, errorInfo);
                    }

                    @Override
                    public void onRequestException(String errorInfo, Throwable throwable) {
                        // nothing to do
                    }
                });
        }

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        submit();
    }
}
