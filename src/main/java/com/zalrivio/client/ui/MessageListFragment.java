/*
 * Shows the user's conversation list as a pull-to-refresh list, one row per chat partner with
 * avatar, name, last content and day. Every load goes through a new MessageHandler, which reads
 * mNormalCurrentPage to replace the rows on page 1 or append them on later pages, and sets the
 * pull modes from the page size. Pull-down, the first load and push events with unread counts each
 * reset to page 1, and pull-up asks for the next page. Tapping a row opens the chat screen, and
 * tapping an avatar opens the user's details.
 */
package com.zalrivio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.PushEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BasePullToRefreshListFragment;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.DateUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListFragment extends BasePullToRefreshListFragment<MessageListEntity> {
    private HttpHelper mHelper;
    /**
     * Every avatar uses the same placeholder while loading, on failure and for an empty address,
     * and is cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;
    /**
     * Page numbers start at 1, and MessageHandler treats page 1 as a full reload.
     */
    private int mNormalCurrentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    protected int getListViewId() {
        return R.id.mMessageList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化EventBus
        EventBus.getDefault().register(this);

        mHelper = new HttpHelper();
        mHelper.getMessageList(AppApplication.getUserEntity().id, mNormalCurrentPage, new MessageHandler());
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar)
                .showImageOnFail(R.mipmap.avatar)
                .showImageForEmptyUri(R.mipmap.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解除事件总线
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PushEvent event) {
        // Unread chat or total counts reload the list from page 1, as a pull-down does.
        if (event.mEntity.sy_message > 0 || event.mEntity.sum > 0) {
            mNormalCurrentPage = 1;
            mHelper.getMessageList(AppApplication.getUserEntity().id, mNormalCurrentPage, new MessageHandler());
        }
    }

    @Override
    protected void convertView(int position, ViewHolder helper, final MessageListEntity item) {
        helper.setText(R.id.item_message_list_content, item.content);
        helper.setText(R.id.item_message_list_user, item.nickname);
        // add_time is in seconds and is multiplied by 1000 for DateUtils; for example, 86,400
        // becomes 86,400,000 ms. The long literal keeps the product from overflowing int.
        helper.setText(R.id.mTime, DateUtils.format(item.add_time * 1000L, "MM月dd日"));
        ImageView head = helper.getView(R.id.item_message_list_image);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the avatar opens the user's details, not the chat that a tap on the row
                // opens.
                UserManager.getInstance().gotoUserDetails(getActivity(), item.nickname, item.user_id);
            }
        });
        // The avatar address is item.thumb added to a fixed base path.
        ImageLoader.getInstance().displayImage("http://www.app.example/upload/avatar/100x100/" + item.thumb, head, mOptions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_message_list;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MessageListEntity entity = getItem(position);
        Intent intent = new Intent(getActivity(), MessageDetailsActivity_.class);
        // The key must match the @Extra name that MessageDetailsActivity reads into mListEntity.
        intent.putExtra("extra_to_message_details", entity);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(format.format(new Date()));
        // Page 1's reply clears the adapter, so the fresh page replaces the old rows rather than
        // being appended, and a failed refresh keeps them.
        mNormalCurrentPage = 1;
        mHelper.getMessageList(AppApplication.getUserEntity().id, mNormalCurrentPage, new MessageHandler());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page goes up before the request; if it fails, MessageHandler takes it back so the
        // same page is tried again.
        mNormalCurrentPage++;
        mHelper.getMessageList(AppApplication.getUserEntity().id, mNormalCurrentPage, new MessageHandler());
    }

    class MessageHandler extends JsonHandler<List<MessageListEntity>> {

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(List<MessageListEntity> result) {
            getListView().onRefreshComplete();
            // A full page of 15 or more rows allows pulling in both directions, while a short or
            // missing page allows only pull-down, so paging stops at the last page.
            if (ValidateUtils.validateConnection(result) && result.size() >= 15) {
                getListView().setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            if (result != null) {
                if (mNormalCurrentPage == 1) {
                    // Clearing happens only once a page-1 reply is in hand, so old rows stay
                    // visible while the reload is running.
                    getListAdapter().clear();
                }
                addAdapterItems(result);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            // The pull ends, and a next page that failed is asked for again on the next pull-up.
            getListView().onRefreshComplete();
            if (mNormalCurrentPage > 1) {
                mNormalCurrentPage--;
            }
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            onRequestFailure(message);
        }
    }
}
