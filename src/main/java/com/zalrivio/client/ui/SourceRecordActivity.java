/*
 * Reuses ExperienceRecordActivity's list handling but inflates its own layout and fetches the
 * current user's point records by id, adding them to the list when the request succeeds.
 */
package com.zalrivio.client.ui;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.RecordEntity;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.utils.ValidateUtils;

import java.util.List;

/**
 * 我的积分记录. The rows are ExperienceRecordActivity's; only the header and the request differ.
 */
public class SourceRecordActivity extends ExperienceRecordActivity {

    @Override
    protected void initializeView() {
        // Overrides the parent's setup to inflate this screen's own layout and wire the title bar
        // to this activity.
        setContentView(R.layout.activity_source_record);
        TitleBar titleBar = (TitleBar) findViewById(R.id.mTitleBar);
        titleBar.setTitleBarClick(this);
    }

    @Override
    void initData() {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.getSourceRecord(AppApplication.getUserEntity().id,
                new JsonHandler<List<RecordEntity>>() {

                    @Override
                    public void onRequestSuccess(List<RecordEntity> result) {
                        // Rows are added only when ValidateUtils.validateConnection accepts the
                        // list; otherwise nothing changes.
                        if (ValidateUtils.validateConnection(result)) {
                            addAdapterItems(result);
                        }
                    }

                    // A failed request is ignored, leaving the list as it was.
                    @Override
                    public void onRequestFailure(String errorInfo) {

                    }
                });
    }
}
