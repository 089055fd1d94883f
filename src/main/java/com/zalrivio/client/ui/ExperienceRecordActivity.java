/*
 * Lists the user's experience history under a summary of level and points. onCreate requests the
 * record through HttpHelper. On success, each of the four header TextViews gets its label with the
 * matching value appended. result.data, when ValidateUtils accepts it, is added to the list, whose
 * rows come from getLayoutId and are filled by convertView. The left title button closes the
 * screen, and the how-to link opens HowToGetExperienceActivity.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.ExperienceEntity;
import com.zalrivio.client.model.RecordEntity;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.ValidateUtils;

/**
 * 我的经验界面
 */
public class ExperienceRecordActivity extends BaseSlidrListActivity<RecordEntity> implements
        TitleBar.OnTitleBarClickListener, View.OnClickListener {

    private TextView mCurrentLevel;

    private TextView mCurrentExperience;

    private TextView mNextLevel;

    private TextView mNeedExperience;

    private TextView mHowToget;

    /**
     * Layout for each list row, not for the screen; initializeView sets the screen layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_list_source_record;
    }

    /**
     * Maps the record's doX code to a label string. info and img share the completion label, and
     * any other code leaves mSourceAction as it was. The score is set on every row regardless of
     * the code.
     */
    @Override
    protected void convertView(int position, ViewHolder helper, RecordEntity item) {
        switch (item.doX) {
            case "login":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemLogin));
                break;
            case "code":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemShare));
                break;
            case "info":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemComplete));
                break;
            case "img":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemComplete));
                break;
            case "install":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemInstallApp));
                break;
            case "reg":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemRegister));
                break;
            case "exchange":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemMoney));
                break;
            case "done":
                helper.setText(R.id.mSourceAction, getString(R.string.pointsItemDate));
                break;
            default:
                break;
        }
        helper.setText(R.id.mSourceValue, item.score);
    }

    /**
     * Binds the title bar and header views from activity_experience_record. The success handler in
     * initData writes to these fields, so they must already be bound when it runs.
     */
    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_experience_record);
        TitleBar titleBar = (TitleBar) findViewById(R.id.mTitleBar);
        titleBar.setTitleBarClick(this);
        mCurrentLevel = (TextView) findViewById(R.id.mCurrentLevel);
        mCurrentExperience = (TextView) findViewById(R.id.mCurrentExperience);
        mNextLevel = (TextView) findViewById(R.id.mNextLevel);
        mNeedExperience = (TextView) findViewById(R.id.mNeedExperience);
        mHowToget = (TextView) findViewById(R.id.mHowToGetExperience);
        mHowToget.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs after super.onCreate, and its response is what fills both the header and
        // the list.
        initData();
    }

    void initData() {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.getExpericenceRecord(AppApplication.getUserEntity().id,
                new JsonHandler<ExperienceEntity>() {

                    @Override
                    public void onRequestSuccess(ExperienceEntity result) {
                        // A null result changes nothing. Otherwise each header shows its label
                        // followed by the value, for example the current level label followed by
                        // sum_level.
                        if (result != null) {
                            mCurrentLevel.setText(getString(R.string.lableCurrentLevel)
                                    + result.sum_level);
                            mCurrentExperience.setText(getString(R.string.lableCurrentExperience)
                                    + result.sum_experience);
                            mNextLevel.setText(getString(R.string.lableNextLevel)
                                    + result.next_levl);
                            mNeedExperience.setText(getString(R.string.lableNeedExperience)
                                    + result.next_experience);
                            if (ValidateUtils.validateConnection(result.data)) {
                                addAdapterItems(result.data);
                            }
                        }
                    }

                    // Failure is silent, and the header keeps its layout text.
                    @Override
                    public void onRequestFailure(String errorInfo) {

                    }
                });
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // nothing to do

    }

    /**
     * Only mHowToget registers this listener, so any click here opens the how-to page.
     */
    @Override
    public void onClick(View v) {
        gotoActivity(HowToGetExperienceActivity.class);
    }
}
