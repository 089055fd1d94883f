/*
 * Binds one conversation's messages to a ListView. Each message gets one of two row layouts,
 * chosen by its isSend flag, and getView fills in the time, text and avatar, plus the send-status
 * marks on sent rows. getViewTypeCount and getItemViewType let the ListView hand getView only a
 * recycled row of the matching layout, so getView picks a layout only when it inflates a new row.
 * Avatars load asynchronously through the shared ImageLoader, using the one options object built
 * in the constructor.
 */
package com.zalrivio.client.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardefen.general.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.model.MessageDetailsEntity;
import com.zalrivio.client.model.MessageListEntity;

import java.util.List;

/**
 * 聊天消息列表. The other user's messages are on the left with their avatar, the current user's on
 * the right with a spinner while sending and a mark when the send failed. The list is the
 * caller's own, so its changes show after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * These are the row types that getItemViewType returns. They must stay within 0 to
     * getViewTypeCount() - 1, because the ListView uses them to index its pools of recycled rows.
     */
    private static final int TYPE_RECEIVED = 0;
    private static final int TYPE_SENT = 1;

    private LayoutInflater mInflater;
    private MessageListEntity mPeer;
    private List<MessageDetailsEntity> mList;
    private DisplayImageOptions mOptions;

    public MessageAdapter(Context context, MessageListEntity peer, List<MessageDetailsEntity> list) {
        mInflater = LayoutInflater.from(context);
        mPeer = peer;
        mList = list;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar)
                .showImageOnFail(R.mipmap.avatar)
                .showImageForEmptyUri(R.mipmap.avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MessageDetailsEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted above a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isSend ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageDetailsEntity item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(item.isSend ? R.layout.item_message_right
                    : R.layout.item_message_left, parent, false);
        }
        // add_time is in seconds
        ((TextView) convertView.findViewById(R.id.item_message_time))
                .setText(DateUtils.format(item.add_time * 1000L, "MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.item_message_content)).setText(item.content);
        // Sent rows show the logged-in user's avatar and received rows show the peer's; the thumb
        // name is appended to a fixed base path.
        String thumb = item.isSend ? AppApplication.getUserEntity().thumb : mPeer.thumb;
        ImageLoader.getInstance().displayImage("http://www.app.example/upload/avatar/100x100/" + thumb,
                (ImageView) convertView.findViewById(R.id.item_message_thumb), mOptions);
        // Both marks are reset on every sent row, so a recycled row never keeps an earlier
        // message's state. A null sendSucces on its own does not count as failed.
        if (item.isSend) {
            boolean sending = item.state != null && item.state == MessageDetailsEntity.MSG_STATE_SENDING;
            boolean failed = Boolean.FALSE.equals(item.sendSucces)
                    || (item.state != null && item.state == MessageDetailsEntity.MSG_STATE_FAIL);
            convertView.findViewById(R.id.item_message_sending).setVisibility(sending ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.item_message_fail).setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
