/*
 * Lets the user pick search filters and hands them back through EventBus. initializeView creates
 * mSearchEvent and requests the option lists, which FilterHandler stores in mFilterEntity. Each
 * row opens FilterSwitch on its list, shows the chosen IdNameEntity's name and puts its id into
 * mSearchEvent under that row's key. The right title button marks the event as SEARCH_TYPE_OTHER,
 * posts it to the default bus and closes the screen. The left button closes without posting.
 */
package com.zalrivio.client.ui;

import android.view.View;

import com.zalrivio.client.R;
import com.zalrivio.client.engine.FilterSwitch;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.FilterEntity;
import com.zalrivio.client.model.IdNameEntity;
import com.zalrivio.client.model.SearchEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TextRightRowView;
import com.zalrivio.client.widget.TitleBar;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_filter)
public class FilterActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener,
        View.OnClickListener {

    @ViewById(R.id.filter_title_bar)
    TitleBar mFilterTitleBar;

    @ViewById(R.id.filter_age)
    TextRightRowView mFilterAge;

    @ViewById(R.id.filter_education)
    TextRightRowView mFilterEducation;

    @ViewById(R.id.filter_height)
    TextRightRowView mFilterHeight;

    @ViewById(R.id.filter_weight)
    TextRightRowView mFilterWeight;

    @ViewById(R.id.filter_publish)
    TextRightRowView mFilterPublish;

    @ViewById(R.id.filter_thumb)
    TextRightRowView mFilterThumb;

    /**
     * Option lists from the server. This is null until FilterHandler.onRequestSuccess runs, and it
     * stays null after a failure.
     */
    private FilterEntity mFilterEntity;

    /**
     * Created in afterViews and reused for every row's picker.
     */
    private FilterSwitch mFilterSwitch;

    /**
     * Collects the chosen ids and is the object posted on confirm. It is created in initializeView
     * along with the options request.
     */
    private SearchEvent mSearchEvent;

    @Override
    protected void initializeView() {
        mSearchEvent = new SearchEvent();
        HttpHelper request = new HttpHelper();
        // The progress dialog opened in onRequestStart is closed by each of the three ending
        // callbacks.
        request.getFilterData(new FilterHandler());
    }

    @AfterViews
    void afterViews() {
        // Each row gets its left label, and all six rows send their clicks to onClick.
        mFilterSwitch = new FilterSwitch(this);

        mFilterTitleBar.setTitleBarClick(this);
        mFilterAge.setLeftText(getString(R.string.filter_age));
        mFilterEducation.setLeftText(getString(R.string.educational));
        mFilterHeight.setLeftText(getString(R.string.height));
        mFilterWeight.setLeftText(getString(R.string.weight));
        mFilterPublish.setLeftText(getString(R.string.filter_ispublish));
        mFilterThumb.setLeftText(getString(R.string.filter_has_img));
        mFilterAge.setOnClickListener(this);
        mFilterEducation.setOnClickListener(this);
        mFilterHeight.setOnClickListener(this);
        mFilterWeight.setOnClickListener(this);
        mFilterPublish.setOnClickListener(this);
        mFilterThumb.setOnClickListener(this);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Posts even if nothing was picked, so subscribers get whatever ids were put so far. The
     * activity finishes right after posting.
     */
    @Override
    public void onRightClick() {
        mSearchEvent.mSearchType = SearchEvent.SEARCH_TYPE_OTHER;
        EventBus.getDefault().post(mSearchEvent);
        finish();
    }

    class FilterHandler extends JsonHandler<FilterEntity> {

        @Override
        public void onRequestStart() {
            DialogHelper.showProgressDlg(FilterActivity.this);
        }

        @Override
        public void onRequestSuccess(FilterEntity result) {
            // Stored before the dialog closes. From now on, row clicks open their pickers.
            mFilterEntity = result;
            DialogHelper.stopProgressDlg();
        }

        /**
         * After a failure or exception mFilterEntity stays null, so every row click returns early.
         */
        @Override
        public void onRequestFailure(String errorInfo) {
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestException(String errorInfo, Throwable throwable) {
            DialogHelper.stopProgressDlg();
        }

    }

    @Override
    public void onClick(View v) {
        // Until the options have loaded there is nothing to pick from.
        if (mFilterEntity == null) {
            return;
        }
        // Every case follows one pattern: open the picker on that field's list, then show the
        // chosen name on the row and put its id under a fixed key. For example, picking an age
        // entry sets mFilterAge's text to its name and stores its id under "age".
        switch (v.getId()) {
            case R.id.filter_age:
                mFilterSwitch.startSwitch(mFilterEntity.age, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterAge.setText(entity.name);
                        mSearchEvent.put("age", entity.id);
                    }
                });
                break;
            case R.id.filter_height:
                mFilterSwitch.startSwitch(mFilterEntity.height, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterHeight.setText(entity.name);
                        mSearchEvent.put("height", entity.id);
                    }
                });
                break;
            case R.id.filter_weight:
                mFilterSwitch.startSwitch(mFilterEntity.weight, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterWeight.setText(entity.name);
                        mSearchEvent.put("weight", entity.id);
                    }
                });
                break;
            case R.id.filter_education:
                mFilterSwitch.startSwitch(mFilterEntity.education, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterEducation.setText(entity.name);
                        mSearchEvent.put("education", entity.id);
                    }
                });
                break;
            // The thumb and publish rows follow the same pattern, under the keys "thumb" and
            // "publish".
            case R.id.filter_thumb:
                mFilterSwitch.startSwitch(mFilterEntity.thumb, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterThumb.setText(entity.name);
                        mSearchEvent.put("thumb", entity.id);
                    }
                });
                break;
            case R.id.filter_publish:
                mFilterSwitch.startSwitch(mFilterEntity.publish, new FilterSwitch.OnFilterSwitchedListener() {

                    @Override
                    public void onFilterSwitched(IdNameEntity entity) {
                        mFilterPublish.setText(entity.name);
                        mSearchEvent.put("publish", entity.id);
                    }
                });
                break;
            default:
                break;
        }

    }
}
