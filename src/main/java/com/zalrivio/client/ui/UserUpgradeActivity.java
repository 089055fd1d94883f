/*
 * Lists the available upgrade levels, fetched once in initializeView through LevelHandler, with
 * each row showing a name and a gold price. Tapping a row sends an upgrade request for the
 * logged-in user and that level. On success it posts UserInfoModifyEvent, updates the local level
 * through UserManager, toasts the server's message and closes the screen. Every request shows a
 * progress dialog when it starts and stops it on success, failure or exception. The right title
 * button opens WebActivity on a help page.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.LevelItemsEntity;
import com.zalrivio.client.model.UserInfoModifyEvent;
import com.zalrivio.client.utils.DialogHelper;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Describe：升级方案
 */
public class UserUpgradeActivity extends BaseSlidrListActivity<LevelItemsEntity> implements TitleBar.OnTitleBarClickListener {

    /**
     * Created in initializeView; onListItemClick relies on that having run first.
     */
    private HttpHelper mRequest;

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {


        mRequest.upgrade(AppApplication.getUserEntity().id, getItem(position).id, new JsonHandler<String>() {
            @Override
            public void onRequestStart() {
                DialogHelper.showProgressDlg(UserUpgradeActivity.this);
            }

            @Override
            public void onRequestSuccess(String result) {
                EventBus.getDefault().post(new UserInfoModifyEvent());
                // The item is read again by the captured position when the response arrives, so
                // the list must not change in between.
                UserManager.getInstance().updateLevelInfo(getItem(position));
                DialogHelper.stopProgressDlg();
                // The toast shows the server's result string as returned.
                ToastUtils.show(UserUpgradeActivity.this, result);
                UserUpgradeActivity.this.finish();
            }

            @Override
            public void onRequestFailure(String errorInfo) {
                DialogHelper.stopProgressDlg();
                ToastUtils.show(UserUpgradeActivity.this, errorInfo);
            }

            @Override
            public void onRequestException(String message, Throwable throwable) {
                // Unlike onRequestFailure, an exception closes the dialog without telling the
                // user.
                DialogHelper.stopProgressDlg();
            }
        });
    }

    @Override
    protected void convertView(int position, ViewHolder helper, LevelItemsEntity item) {
        helper.setText(R.id.item_user_upgrade_name, item.name);
        // Price text is item.gold followed by a fixed suffix.
        helper.setText(R.id.item_user_upgrade_app_money, item.gold + "/\u6708");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_user_upgrade;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        Bundle bundle = new Bundle();
        // These two keys are exactly the ones WebActivity reads for its title and page.
        bundle.putString("extra_webactivity_title", getString(R.string.titleVipInfo));
        bundle.putString("extra_webactivity_url", "http://www.photos.example/help5.html");
        gotoActivity(WebActivity.class, false, bundle);
    }

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_user_upgrade);
        TitleBar titleBar = (TitleBar) findViewById(R.id.user_upgrade_title_bar);
        titleBar.setTitleBarClick(this);

        mRequest = new HttpHelper();
        // The list fills in asynchronously when LevelHandler.onRequestSuccess adds the items.
        mRequest.getLevelItems(new LevelHandler());
    }

    class LevelHandler extends JsonHandler<List<LevelItemsEntity>> {
        @Override
        public void onRequestStart() {
            DialogHelper.showProgressDlg(UserUpgradeActivity.this);
        }

        @Override
        public void onRequestSuccess(List<LevelItemsEntity> result) {
            // Items are added before the dialog is closed.
            addAdapterItems(result);
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            DialogHelper.stopProgressDlg();
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            DialogHelper.stopProgressDlg();
        }
    }
}
