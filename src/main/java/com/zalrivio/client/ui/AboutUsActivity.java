/*
 * Shows the app name followed by its version name and closes itself when the title bar's left
 * button is tapped. AndroidAnnotations injects its views before afterViews runs.
 */
package com.zalrivio.client.ui;

import android.widget.TextView;

import com.zalrivio.client.R;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
@Deprecated
public class AboutUsActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener {

    @ViewById(R.id.about_us_title)
    TitleBar mAboutUsTitle;
    @ViewById(R.id.about_us_versionName)
    TextView mAboutUsVersionName;

    public AboutUsActivity() {
    }

    @AfterViews
    void afterViews() {
        mAboutUsTitle.setTitleBarClick(this);
        // The version name is read from the installed package at run time and joined to the app
        // name by two spaces.
        mAboutUsVersionName.setText(getString(R.string.app_name) + "  " + AppUtils.getVersionName(this));
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected void initializeView() {

    }

}
