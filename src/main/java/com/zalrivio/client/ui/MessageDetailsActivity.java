/*
 * Shows one chat thread between the signed-in user and the person in the extra MessageListEntity,
 * loading pages of messages, sending new ones and offering a report dialog from the title bar.
 * Pages come through one shared MessageListHandler, which reads currentPage to decide whether rows
 * go at the end (page 1) or at the front (older pages). Each send adds a local row at once, and
 * its own SendMessageHandler later marks it. A PushEvent with unread messages clears the rows and
 * reloads page 1. The EventBus registration made in afterViews is removed in onDestroy.
 */
package com.zalrivio.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.MessageAdapter;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonHandler;
import com.zalrivio.client.model.MessageDetailsEntity;
import com.zalrivio.client.model.MessageEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.PushEvent;
import com.zalrivio.client.widget.TitleBar;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener, PullToRefreshBase.OnRefreshListener2 {
    @ViewById(R.id.message_details_title_bar)
    TitleBar mMessageDetailsTitleBar;

    @Extra("extra_to_message_details")
    MessageListEntity mListEntity;
    @ViewById(R.id.listview)
    PullToRefreshListView mListview;

    @ViewById(R.id.message_input_content)
    EditText mMessageInputContent;
    @ViewById(R.id.message_input_send)
    Button mMessageInputSend;
    private MessageAdapter mAdapter;
    private HttpHelper mRequest;
    private int currentPage = 1;
    private MessageListHandler mMsgHandler;
    private MessageDetailsEntity mMessageDetailsEntity;
    private List<MessageDetailsEntity> list;

    @Override
    protected void initializeView() {
        // One HttpHelper serves every request on this screen, so it must exist before afterViews
        // starts the first load.
        mRequest = new HttpHelper();
    }

    @AfterViews
    void afterViews() {
        int color = getResources().getColor(R.color.transparent);

        // Sets up the swipe from the left edge through Slidr, with the edge strip 32 dp wide,
        // converted to pixels for this screen's density.
        SlidrConfig config = new SlidrConfig.Builder()
                .secondaryColor(color)
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .edge(true)
                .touchSize(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        32f,
                        getResources().getDisplayMetrics()))
                .build();

        Slidr.attach(this, config);

        // Registration lets onEventMainThread receive PushEvent posts; it stays in force until
        // onDestroy.
        EventBus.getDefault().register(this);
        mMsgHandler = new MessageListHandler();
        // Asks for page 1 as soon as the views exist; the reply goes through mMsgHandler, which
        // appends it and scrolls to the bottom.
        mRequest.getMessageDetails(AppApplication.getUserEntity().id, mListEntity.user_id, currentPage, mMsgHandler);
        list = new ArrayList<MessageDetailsEntity>();
        // The adapter holds the same list object that the handlers and onSendClick change, so
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new MessageAdapter(this, mListEntity, list);
        mListview.setAdapter(mAdapter);
        //设置listView拉动加载老消息
        mListview.setOnRefreshListener(this);
        // Pulling down loads older messages, so the pull and release labels are set to the "load
        // old" strings here and again on each pull.
        mListview.getLoadingLayoutProxy().setPullLabel(getString(R.string.msg_details_load_old_pull_label));
        mListview.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.msg_details_load_old_release_label));
        // Send stays off until afterEdittextChanged sees text that ValidateUtils.validateString
        // accepts.
        mMessageInputSend.setEnabled(false);
        if (mListEntity != null) {
            mMessageDetailsTitleBar.setTitle(String.format(getString(R.string.message_title), mListEntity.nickname));
        }
        mMessageDetailsTitleBar.setTitleBarClick(this);
    }

    @AfterTextChange(R.id.message_input_content)
    void afterEdittextChanged(Editable s, TextView content) {
        // Runs after each edit, so clearing the field after a successful send turns the button off
        // again.
        mMessageInputSend.setEnabled(ValidateUtils.validateString(s.toString()));
    }

    @Click(R.id.message_input_send)
    void onSendClick() {
        String msgText = mMessageInputContent.getText().toString();
        // The text is checked again, because the click may come from text that was changed after
        // the button was last enabled.
        if (ValidateUtils.validateString(msgText)) {
            MessageEntity entity = new MessageEntity();
            entity.curent_user_id = AppApplication.getUserEntity().id;
            entity.to_user_id = mListEntity.user_id;
            entity.content = msgText;
            // The message is shown at once with state 0, before the server answers.
            // SendMessageHandler, made once the message exists, later updates this same object, so
            // each reply marks its own message.
            mMessageDetailsEntity = new MessageDetailsEntity();
            mMessageDetailsEntity.user_thumb = AppApplication.getUserEntity().thumb;
            mMessageDetailsEntity.user_name = AppApplication.getUserEntity().nickname;
            mMessageDetailsEntity.content = msgText;
            mMessageDetailsEntity.isSend = true;
            mMessageDetailsEntity.user_id = mListEntity.user_id;
            mMessageDetailsEntity.fuser_thumb = mListEntity.thumb;
            mMessageDetailsEntity.fuser_id = mListEntity.user_id;
            mMessageDetailsEntity.fuser_name = mListEntity.nickname;
            // add_time is kept in seconds, so milliseconds are divided by 1000; for example 5,250
            // ms becomes 5.
            mMessageDetailsEntity.add_time = System.currentTimeMillis() / 1000;
            mMessageDetailsEntity.state = MessageDetailsEntity.MSG_STATE_SENDING;
            list.add(mMessageDetailsEntity);
            mRequest.sendMessage(entity, new SendMessageHandler());
            mAdapter.notifyDataSetChanged();
            // Scrolls to the last row so the message just added is in view.
            mListview.getRefreshableView().setSelection(mAdapter.getCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        final String[] items = getResources().getStringArray(R.array.reportContent);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialogTitleReport)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text of the chosen reason is sent as the report reason, and the
                        // server's reply string is shown as a toast; a failure shows nothing.
                        final String choice = items[which];
                        mRequest.reportUser(AppApplication.getUserEntity().id, mListEntity.user_id, choice, new JsonHandler<String>() {
                            @Override
                            public void onRequestSuccess(String result) {
                                ToastUtils.show(MessageDetailsActivity.this, result);
                            }

                            @Override
                            public void onRequestFailure(String errorInfo) {
                            }
                        });
                    }
                })
                .create().show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The last-updated label shows when this pull began, as month-day and time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(format.format(new Date()));
        refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.msg_details_load_old_pull_label));
        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.msg_details_load_old_release_label));
        // The page goes up before the request, because MessageListHandler reads currentPage to
        // insert the reply at the top.
        currentPage++;
        mRequest.getMessageDetails(AppApplication.getUserEntity().id, mListEntity.user_id, currentPage, mMsgHandler);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    public void onEventMainThread(PushEvent event) {
        // A push reporting unread messages reloads the newest page through the same handler, in
        // place of the rows shown.
        if (event.mEntity.sy_message > 0) {
            // The rows are emptied at once, so the screen stays blank until page 1 comes back.
            list.clear();
            mAdapter.notifyDataSetChanged();
            currentPage = 1;
            mRequest.getMessageDetails(AppApplication.getUserEntity().id, mListEntity.user_id, currentPage, mMsgHandler);
        }
    }

    class MessageListHandler extends JsonHandler<List<MessageDetailsEntity>> {

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(List<MessageDetailsEntity> result) {
            // Every reply first ends the pull animation, then decides whether another pull is
            // allowed.
            mListview.onRefreshComplete();
            // A missing result, or a page of fewer than 15 rows, is taken as the oldest page and
            // turns pulling off; a full page of 15 leaves pull-down on for older messages.
            if (!ValidateUtils.validateConnection(result) || result.size() < 15) {
                mListview.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // The mode is set before this check, so a null reply still disables the pull.
            if (result == null) {
                return;
            }
            // Server rows count as delivered; isSend is true when the sender id fuser_id equals
            // the signed-in user's id, which puts the row on the user's own side.
            for (MessageDetailsEntity item : result) {
                item.state = MessageDetailsEntity.MSG_STATE_SUCCESS;
                item.sendSucces = true;
                item.isSend = AppApplication.getUserEntity().id.equals(item.fuser_id);
            }
            // Page 1 is appended and scrolled to its end. A later page is inserted at index 0 and
            // the view jumps to the top; for example, 15 rows plus an older page of 15 gives 30
            // rows, with the new ones first.
            if (currentPage == 1) {
                list.addAll(result);
            } else {
                list.addAll(0, result);
            }
            mAdapter.notifyDataSetChanged();
            if (currentPage == 1) {
                mListview.getRefreshableView().setSelection(mAdapter.getCount() - 1);
            } else {
                mListview.getRefreshableView().setSelection(0);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            // The pull ends, and an older page that failed is asked for again on the next pull.
            mListview.onRefreshComplete();
            if (currentPage > 1) {
                currentPage--;
            }
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            onRequestFailure(message);
        }
    }

    class SendMessageHandler extends JsonHandler<String> {

        /**
         * This field shadows the activity's field of the same name, so the callbacks below only
         * change the row captured here, even after later sends.
         */
        private final MessageDetailsEntity mMessageDetailsEntity = MessageDetailsActivity.this.mMessageDetailsEntity;

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(String result) {
            // Success and failure are told apart by sendSucces; state is set to the same value 1
            // in both branches.
            mMessageDetailsEntity.sendSucces = true;
            mMessageDetailsEntity.state = 1;
            mAdapter.notifyDataSetChanged();
            // The input is cleared only on success, so after a failure the text stays in the field
            // and can be sent again.
            mMessageInputContent.setText("");
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            mMessageDetailsEntity.sendSucces = false;
            mMessageDetailsEntity.state = 1;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestException(String message, Throwable throwable) {
            onRequestFailure(message);
        }
    }

}
