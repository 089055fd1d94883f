/*
 * Shows the first screen from a layout and sends the user to login or sign-up, depending on which
 * of its two buttons was tapped; the activity itself listens to both.
 */
package com.zalrivio.client.ui;

import android.view.View;

import com.zalrivio.client.R;
import com.gardefen.general.base.BaseActivity;

/**
 * 引导页, the launcher. It offers login and sign-up; both screens come back here on Back.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_login).setOnClickListener(this);
        findViewById(R.id.guide_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This screen closes: Login and Register start a new one on Back.
        if (v.getId() == R.id.guide_login) {
            gotoActivity(LoginActivity_.class, true);
        } else {
            gotoActivity(RegisterActivity_.class, true);
        }
    }
}
