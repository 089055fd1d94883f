/*
 * Shows a paged, pull-to-refresh list of dates that belong either to a user passed in the intent
 * or, when none is passed, to the signed-in user. initializeView loads page 1, pull-down reloads
 * page 1 and pull-up asks for lastPage + 1. Every response goes to the single LatelyDateHandler,
 * which clears the adapter only for page 1, appends the rows and sets which pull directions are
 * allowed. convertView fills each row with an avatar, a content icon, a present label and a main
 * image that is blurred for non-paying users when the row is paid content. A swipe menu with a
 * delete button appears only on the signed-in user's own list, and deleting asks for confirmation
 * before calling the server.
 */
package com.zalrivio.client.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.NearDateEntity2;
import com.zalrivio.client.model.SimpleUserEntity;
import com.zalrivio.client.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.DialogHelper;
import com.gardefen.general.utils.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 最新的约会列表
 */
public class LatelyDateActivity extends BaseSlidrSwipeListActivity<NearDateEntity2> implements TitleBar.OnTitleBarClickListener {

    /**
     * Avatar image options: a placeholder while loading, with caching in memory and on disk;
     * mMasterOptions below does the same for the main row image with a different placeholder.
     */
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mMasterOptions;
    /**
     * User whose dates are listed, read from the intent extra in initializeView; null means the
     * signed-in user.
     */
    private SimpleUserEntity mSimpleUserEntity;
    private HttpHelper mRequest;
    private LatelyDateHandler mHandler;
    /**
     * Page number of the latest request. Both pull handlers change it, and the response handler
     * reads it to decide whether to clear the list before adding rows.
     */
    private int lastPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context menu is registered on the inner list view that the pull-to-refresh view
        // wraps, not on the wrapper.
        registerForContextMenu(getListView().getRefreshableView());
    }

    /**
     * Builds the swipe menu for each row. The menu is left empty unless the listed user is absent
     * or has the same id as the signed-in user, so only one's own dates can be swiped to delete.
     */
    @Override
    protected void createSwipeMenu(SwipeMenu menu) {

        // no extra user means the list shows the current user's own dates
        if (mSimpleUserEntity == null || mSimpleUserEntity.id.equals(AppApplication.getUserEntity().id)) {
            // Delete button: red background, 90 dp wide, 20 dp top margin.
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(dp2px(90));
            deleteItem.setMarginTop(dp2px(20));
            deleteItem.setIcon(R.mipmap.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    }

    @Override
    protected void onMenuItemClickListener(final int position, SwipeMenu menu, int index) {
        // Deletion runs only after the user confirms in the dialog; cancel does nothing.
        DialogHelper.showDialog(
                this,
                R.string.dialog_ok,
                R.string.dialog_cancel,
                R.string.dialog_setting_title,
                R.string.dialogContentDelete,
                new DialogHelper.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        // The entity is looked up when OK is tapped, using the position captured
                        // when the swipe item was clicked.
                        final NearDateEntity2 entity2 = getItem(position);
                        mRequest.deleteDate(entity2.id, entity2.user_id, new JsonHandler() {
                            @Override
                            public void onRequestSuccess(Object result) {
                                // Only a successful server response removes the row; on failure
                                // the list stays as it was.
                                getListAdapter().remove(entity2);
                                getListAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void onRequestFailure(String errorInfo) {

                            }
                        });
                    }
                },
                new DialogHelper.OnCancelClickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                }
        );
    }

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_lately_date);
        TitleBar titleBar = (TitleBar) findViewById(R.id.lately_date_title_bar);
        titleBar.setTitleBarClick(this);
        // Must be read before the first request below, because it decides whose dates are fetched.
        mSimpleUserEntity = (SimpleUserEntity) getIntent().getSerializableExtra("extra_to_sub_user_info");
        mRequest = new HttpHelper();
        mHandler = new LatelyDateHandler();
        // First load: page 1 for the chosen user's id, with the current longitude and latitude,
        // answered through mHandler.
        mRequest.getUserDate(mSimpleUserEntity == null ? AppApplication.getUserEntity().id :
                        mSimpleUserEntity.id,
                AppApplication.getLongitude(), AppApplication.getLatitude(),
                lastPage, mHandler);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mMasterOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void convertView(int position, ViewHolder helper, NearDateEntity2 item) {
        ImageView head = helper.getView(R.id.mHeadImg);
        // Avatar URL is the 100x100 folder plus item.thumb.
        ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/avatar/" + "100x100" + "/" + item.thumb, head, mOptions);
        // Picks the content icon by exact label string. A label not matched here sets no icon and
        // leaves the view unchanged.
        switch (item.content) {
            case "吃饭":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_1);
                break;
            case "看电影":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_2);
                break;
            case "喝一杯":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_3);
                break;
            case "唱歌":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_4);
                break;
            case "运动":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_5);
                break;
            case "美容":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_6);
                break;
            case "旅行":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_7);
                break;
            case "摄影":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_8);
                break;
            case "辅导":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_9);
                break;
            case "演出":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_10);
                break;
            case "购物":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_11);
                break;
            case "喝咖啡":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_13);
                break;
            case "去兜风":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_14);
                break;
            case "租男友":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_15);
                break;
            case "租女友":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_16);
                break;
            case "不限":
                helper.setImageResource(R.id.mDateContent, R.mipmap.icon_date_content_12);
                break;

        }

        TextView presentType = helper.getView(R.id.mPresentType);
        // Type 1 and type 3 each set their own label and color; any other type leaves the text
        // view unchanged.
        if (item.type == 1) {
            presentType.setText(R.string.lableDateItemTitleGet);
            presentType.setTextColor(getResources().getColor(R.color.dateItemTitleColorGet));
        } else if (item.type == 3) {
            presentType.setTextColor(getResources().getColor(R.color.dateItemTitleColorSend));
            presentType.setText(R.string.lableDateItemTitleSend);
        }

        // Present name and count joined by "x", e.g. present "A" with present_num 3 gives "Ax3".
        helper.setText(R.id.mPresentNameAndNum, item.present + "x" + item.present_num);

        ImageView masterImg = helper.getView(R.id.mMasterImg);
        ImageView isShow = helper.getView(R.id.mIsShowMaster);
        // Paid content is shown blurred to users who have not paid
        if (item.pay_status.equals("1")) {

            // pay_status "1" with paying 0 shows the overlay and loads the blurred copy. A paying
            // user, or a row with any other pay_status, gets the 640x480 copy and a hidden
            // overlay.
            if (AppApplication.getUserEntity().paying == 0) {
                isShow.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/blur/" + item.master_img, masterImg, mMasterOptions);
            } else {
                isShow.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/640x480/" + item.master_img, masterImg, mMasterOptions);
            }
        } else {
            isShow.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("http://www.media-host.example/upload/img/640x480/" + item.master_img, masterImg, mMasterOptions);
        }
        helper.setText(R.id.mAddr, item.addr);
        helper.setText(R.id.mTime, item.time);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_lately_date;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // The last-updated label shows the time of this pull as month-day and time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateFormat.format(new Date()));
        // Reset to page 1 so the handler clears the old rows before adding the new ones.
        lastPage = 1;
        mRequest.getUserDate(mSimpleUserEntity == null ? AppApplication.getUserEntity().id :
                        mSimpleUserEntity.id,
                AppApplication.getLongitude(), AppApplication.getLatitude(),
                lastPage, mHandler);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Incremented before the request; the handler's failure path rolls it back.
        lastPage++;
        mRequest.getUserDate(mSimpleUserEntity == null ? AppApplication.getUserEntity().id :
                        mSimpleUserEntity.id,
                AppApplication.getLongitude(), AppApplication.getLatitude(),
                lastPage, mHandler);
    }

    /**
     * Receives every page request of this screen and turns each reply into list content and
     * allowed pull directions, using lastPage to tell a reload from a next page.
     */
    class LatelyDateHandler extends JsonHandler<List<NearDateEntity2>> {

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(List<NearDateEntity2> result) {
            // Ends the pull animation on every success, whatever the result holds.
            getListView().onRefreshComplete();
            if (ValidateUtils.validateConnection(result)) {
                // A page of 15 or more rows enables pull-up for the next page. For example, 15
                // rows gives BOTH, while 9 rows gives PULL_FROM_START, which turns pull-up off
                // because no further page is expected.
                if (result.size() >= 15) {
                    getListView().setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Page 1 replaces the list; later pages append to it.
            if (lastPage == 1) {
                getListAdapter().clear();
            }
            // A null result still clears the list on page 1 but adds nothing.
            if (result != null) {
                addAdapterItems(result);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            // The pull ends, and a next page that failed is asked for again on the next pull-up.
            getListView().onRefreshComplete();
            if (lastPage > 1) {
                lastPage--;
            }
        }

        @Override
        public void onRequestException(String errorInfo, Throwable throwable) {
            // Exceptions take the same path as failures, so they also end the pull and roll back
            // the page.
            onRequestFailure(errorInfo);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }
}
