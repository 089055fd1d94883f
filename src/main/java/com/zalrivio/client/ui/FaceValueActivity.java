/*
 * Shows the user's face points, formatting AppApplication.getUserEntity().face into the
 * lableFP_num string; the back button in the title bar closes the screen.
 */
package com.zalrivio.client.ui;

import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;

/**
 * 颜值界面
 */
public class FaceValueActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener {

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_face_value);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.mTitleBar);
        mTitleBar.setTitleBarClick(this);
        TextView mFacePoints = (TextView) findViewById(R.id.mFacePoints);
        // The value is passed to getString as a format argument, not appended.
        mFacePoints.setText(getString(R.string.lableFP_num, AppApplication.getUserEntity().face));
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // nothing to do

    }

}
