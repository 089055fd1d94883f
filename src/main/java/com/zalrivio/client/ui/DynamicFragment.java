/*
 * Shows the current user's normal dynamics in a pull-to-refresh list whose adapter can also render
 * date invitation rows with two action buttons. onActivityCreated builds the list, adapter,
 * handlers and HttpHelper, then triggers the first pull-down. DynamicHandler receives the replies,
 * fills the adapter and sets the list mode from the per-feed load-more flags. The list, adapter,
 * page counters and request helper are shared fields that DateDynamicFragment also drives. Date
 * row buttons change the entity's sign and content in memory, send the new sign through
 * AcceptHandler and redraw. The contact button either shows a phone number or fetches it through
 * PhoneHandler.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.PhoneNoAction;
import com.zalrivio.client.engine.UserManager;
import com.zalrivio.client.engine.http.HttpHelper;
import com.zalrivio.client.engine.http.JsonWithCacheHandler;
import com.zalrivio.client.engine.http.PermissionHandler;
import com.zalrivio.client.model.DateDynamicEntity;
import com.zalrivio.client.model.DynamicEntity;
import com.zalrivio.client.model.MessageListEntity;
import com.zalrivio.client.model.NormalDynamicEntity;
import com.zalrivio.client.model.ParamsEnrollDate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseFragment;
import com.gardefen.general.utils.DateUtils;
import com.gardefen.general.utils.DialogHelper;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Messages tab "dynamic": normal dynamics in one pull-to-refresh list. Its date rows and their
 * buttons serve DateDynamicFragment, which lists date dynamics. Each feed keeps its own page
 * counter and its own load-more flag.
 */
public class DynamicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Package-private so DateDynamicFragment can end refreshes and switch modes on it. It is
     * assigned in onActivityCreated, so it is null before then.
     */
    PullToRefreshListView mListview;

    /**
     * One adapter holds both row kinds. Page 1 replies clear it before adding rows, and later
     * pages append.
     */
    DynamicAdapter mAdapter;

    /**
     * The normal feed page last requested. It is raised before a pull-up request and lowered again
     * on failure, never below 1.
     */
    private int mNormalCurrentPage = 1;
    /**
     * Package-private because DateDynamicFragment pages its own date requests with this counter. A
     * pull-down here resets it to 1 as well.
     */
    int mDateCurrentPage = 1;

    /**
     * Used only as the keys of mCanLoadMore.
     */
    private static final int NORMAL_DYNAMIC = 100;
    private static final int DATE_DYNAMIC = 101;

    /**
     * Sends every request of this fragment and its subclass. It is created in onActivityCreated
     * just before the first pull-down needs it.
     */
    HttpHelper mRequest;

    /**
     * Created once and passed to every normal feed request, whether the request came from a
     * pull-down or a pull-up.
     */
    private DynamicHandler mNormalHandler;
    private DateDynamicHandler mDateHandler;

    /**
     * Keyed by NORMAL_DYNAMIC and DATE_DYNAMIC. Both keys are put in onActivityCreated before any
     * get, because the Boolean results are unboxed in if conditions and a missing key would give
     * null. DATE_DYNAMIC starts true: the date feed is DateDynamicFragment's, so it never holds
     * this list's pull-up back.
     */
    private Map<Integer , Boolean> mCanLoadMore;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. The list is found later, in onActivityCreated.
        return inflater.inflate(R.layout.fragment_dynamic , container , false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated on every onActivityCreated, so both flags start over whenever the fragment's
        // view is rebuilt.
        mCanLoadMore = new HashMap<>();
        mCanLoadMore.put(NORMAL_DYNAMIC , false);
        mCanLoadMore.put(DATE_DYNAMIC , true);


        // The list is looked up through the activity, so this must run after the activity's view
        // exists. That is why it lives in onActivityCreated rather than onCreateView.
        mListview = (PullToRefreshListView)getActivity().findViewById(getListViewId());

        // 初始化适配器
        mAdapter = new DynamicAdapter(getActivity());
        mListview.setAdapter(mAdapter);
        // This fragment is the refresh listener, so a subclass changes which feed loads by
        // overriding onPullDownToRefresh and onPullUpToRefresh.
        mListview.setOnRefreshListener(this);
        // Only pull-down is allowed at first. Pull-up is switched on in the handlers once both
        // feeds report a full page.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mNormalHandler = new DynamicHandler();
        mDateHandler = new DateDynamicHandler();

        mRequest = new HttpHelper();

        // The first load is a pull-down: page 1 of this tab's feed.
        onPullDownToRefresh(mListview);
    }

    /**
     * The list's id in the activity's view. The date tab shows at the same time, so its list has
     * its own id.
     */
    protected int getListViewId() {
        return R.id.listview;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The last-updated label shows month, day and time, with no year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateFormat.format(new Date()));
        // Both counters go back to 1 before page 1 is requested again, and page 1's reply clears the
        // adapter. Otherwise the fresh results would be appended after the old rows; a failed
        // refresh keeps them.
        mDateCurrentPage = 1;
        mNormalCurrentPage = 1;
        // Only the normal feed is requested here. The reply arrives at mNormalHandler, which
        // clears the adapter because the counter is now 1.
        mRequest.getNormalDynamic(AppApplication.getUserEntity().id , mNormalCurrentPage , mNormalHandler);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 考虑两种加载更多的情况．
        if (mCanLoadMore.get(NORMAL_DYNAMIC)){
            // Raised before the request because the reply compares this counter with 1 to decide
            // between clearing and appending. Page 2 onward appends.
            mNormalCurrentPage ++;
            mRequest.getNormalDynamic(AppApplication.getUserEntity().id , mNormalCurrentPage , mNormalHandler);
        }
        if (mCanLoadMore.get(DATE_DYNAMIC)){
            mDateCurrentPage ++;
        }

    }


    /**
     * 介绍如何显示动态的数据
     */
    class DynamicAdapter extends ArrayAdapter<DynamicEntity> {

        /**
         * The simple_list_item_2 resource is never inflated, because getView builds its own rows
         * for both view types.
         */
        public DynamicAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
        }

        /**
         * Appends each entity, in list order, inside a new wrapper. The list must not be null,
         * because the for-each would throw; the handlers check for null before calling this.
         */
        public void addNormalDynamic(List<NormalDynamicEntity> normalDynamicEntityList) {
            for (NormalDynamicEntity entity : normalDynamicEntityList) {
                DynamicEntity dynamicEntity = new DynamicEntity();
                // Each wrapper carries exactly one kind of entity and leaves the other field null.
                // getItemViewType relies on that null to pick the row type.
                dynamicEntity.normalDynamicEntity = entity;
                add(dynamicEntity);
            }
            notifyDataSetChanged();
        }

        /**
         * Same wrapping for date rows. Only dateDynamicEntity is set, so getItemViewType returns 1
         * for these rows.
         */
        public void addDateDynamic(List<DateDynamicEntity> dateDynamicEntityList) {
            for (DateDynamicEntity entity : dateDynamicEntityList) {
                DynamicEntity dynamicEntity = new DynamicEntity();
                dynamicEntity.dateDynamicEntity = entity;
                add(dynamicEntity);
            }
            notifyDataSetChanged();
        }

        /**
         * This only nulls the field and keeps the list entries. It does not call
         * notifyDataSetChanged, so the screen changes on the next notify.
         */
        public void clearNormalDynamic() {
            for (int index = 0; index < getCount(); index++) {
                getItem(index).normalDynamicEntity = null;
            }
        }

        /**
         * The date-field counterpart of clearNormalDynamic. A row whose date field is nulled
         * reports type 0 on its next redraw.
         */
        public void clearDateDynamic() {
            for (int index = 0; index < getCount(); index++) {
                getItem(index).dateDynamicEntity = null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 whenever dateDynamicEntity is set, even if normalDynamicEntity is set too;
            // otherwise type 0. Values must stay within 0..getViewTypeCount()-1.
            return getItem(position).dateDynamicEntity == null ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct types returned by getItemViewType. ListView
            // recycles views per type, and a mismatch would hand a row a convertView whose tag has
            // the wrong holder class.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type decides both the layout to inflate and the holder class that a recycled
            // view's tag is cast to.
            int type = getItemViewType(position);
            if (type == 0) {
                NormalViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_list , null);
                    viewHolder = new NormalViewHolder();
                    viewHolder.mItemDynamicContent = (TextView) convertView.findViewById(R.id.item_dynamic_content);
                    viewHolder.mItemDynamicTime = (TextView) convertView.findViewById(R.id.item_dynamic_time);
                    viewHolder.mItemDynamicImage = (ImageView) convertView.findViewById(R.id.item_dynamic_image);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (NormalViewHolder) convertView.getTag();
                }
                // The time, text and image are set on every call because a recycled view still
                // holds the values of the item it showed before.
                viewHolder.mItemDynamicTime.setText(DateUtils.format(getItem(position).normalDynamicEntity.add_time));
                viewHolder.mItemDynamicContent.setText(getItem(position).normalDynamicEntity.content);
                // fuser_thumb is appended to a fixed upload path, and ImageLoader loads the result
                // into the row's image view.
                ImageLoader.getInstance().displayImage("http://www.app.example/upload/img/" + getItem(position).normalDynamicEntity.fuser_thumb , viewHolder.mItemDynamicImage);
            } else {
                DateViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_date_dynamic , null);
                    viewHolder = new DateViewHolder();
                    viewHolder.mItemDateDynamicBtnLeft = (Button) convertView.findViewById(R.id.item_date_dynamic_btn_left);
                    viewHolder.mItemDateDynamicBtnRight = (Button) convertView.findViewById(R.id.item_date_dynamic_btn_right);
                    viewHolder.mItemDateDynamicImage = (ImageView) convertView.findViewById(R.id.item_date_dynamic_image);
                    viewHolder.mItemDateDynamicName = (TextView) convertView.findViewById(R.id.item_date_dynamic_name);
                    viewHolder.mItemDateDynamicContent = (TextView) convertView.findViewById(R.id.item_date_dynamic_content);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DateViewHolder) convertView.getTag();
                }

                // Date rows use the entity's thumb and nickname, unlike normal rows, which use
                // fuser_thumb.
                ImageLoader.getInstance().displayImage("http://www.app.example/upload/img/" + getItem(position).dateDynamicEntity.thumb , viewHolder.mItemDateDynamicImage);
                viewHolder.mItemDateDynamicName.setText(getItem(position).dateDynamicEntity.nickname);
                viewHolder.mItemDateDynamicContent.setText(getItem(position).dateDynamicEntity.content);

                // Kept as a final local so both click listeners below act on this entity even
                // after the row view is reused for another position.
                final DateDynamicEntity dynamicEntity = getItem(position).dateDynamicEntity;
                // sign picks the button labels: 10 is the invitation received, 20/21/22 the
                // invitation sent, then pending, accepted or cancelled. Both buttons are made
                // VISIBLE first because a recycled row may still carry GONE from 11, 12 or 25.
                viewHolder.mItemDateDynamicBtnLeft.setVisibility(View.VISIBLE);
                viewHolder.mItemDateDynamicBtnRight.setVisibility(View.VISIBLE);
                // A sign outside the listed cases keeps both buttons visible, and their text is
                // whatever the recycled view last showed.
                switch (dynamicEntity.sign){
                    case 10 :
                        viewHolder.mItemDateDynamicBtnLeft.setText(R.string.dynamic_btn_accept); // 接受
                        viewHolder.mItemDateDynamicBtnRight.setVisibility(View.VISIBLE);
                        viewHolder.mItemDateDynamicBtnLeft.setVisibility(View.VISIBLE);
                        viewHolder.mItemDateDynamicBtnRight.setText(R.string.dynamic_btn_unaccept); // 忽略
                        break;
                    case 20 : // 发出邀约
                        viewHolder.mItemDateDynamicBtnLeft.setText(R.string.dynamic_btn_look); // 查看
                        viewHolder.mItemDateDynamicBtnRight.setText(R.string.dynamic_btn_cancel_invite); //取消邀约
                        break;
                    case 21 : // 邀约接受
                        viewHolder.mItemDateDynamicBtnLeft.setText(R.string.dynamic_btn_look); // 查看
                        viewHolder.mItemDateDynamicBtnRight.setText(R.string.dynamic_btn_chat); // 聊天
                        break;
                    case 22 : // 邀约取消
                        viewHolder.mItemDateDynamicBtnLeft.setText(R.string.dynamic_btn_look); // 查看
                        viewHolder.mItemDateDynamicBtnRight.setText(R.string.dynamic_btn_invite_again); // 再约一次
                        break;
                    case 25 : // 已经取消邀约／已经再约一次
                        viewHolder.mItemDateDynamicBtnLeft.setText(R.string.dynamic_btn_look); // 查看
                        viewHolder.mItemDateDynamicBtnRight.setVisibility(View.GONE);
                        break;
                    case 11 : // 已经接受
                        viewHolder.mItemDateDynamicBtnLeft.setVisibility(View.GONE);
                        viewHolder.mItemDateDynamicBtnRight.setVisibility(View.GONE);
                        break;
                    case 12 : // 已经忽略
                        viewHolder.mItemDateDynamicBtnLeft.setVisibility(View.GONE);
                        viewHolder.mItemDateDynamicBtnRight.setVisibility(View.GONE);
                        break;
                }

                // Listeners are set on every getView, since a recycled row must act on the entity
                // now at this position.
                viewHolder.mItemDateDynamicBtnLeft.setOnClickListener(new AcceptClick(dynamicEntity , ButtonType.LEFT));
                viewHolder.mItemDateDynamicBtnRight.setOnClickListener(new AcceptClick(dynamicEntity ,ButtonType.RIGHT));
            }
            return convertView;
        }
    }
    /**
     * Stored in the row view's tag so a recycled row skips findViewById.
     */
    class NormalViewHolder{
        TextView mItemDynamicContent;
        TextView mItemDynamicTime;
        ImageView mItemDynamicImage;
    }

    /**
     * The date row's views, cached in the tag in the same way. The left button's text also serves
     * as the phone-number state read by AcceptClick.
     */
    class DateViewHolder{
        Button mItemDateDynamicBtnLeft;
        Button mItemDateDynamicBtnRight;
        ImageView mItemDateDynamicImage;
        TextView mItemDateDynamicName;
        TextView mItemDateDynamicContent;
    }

    /**
     * Handles one button of one date row. It is bound at bind time to that row's entity and to the
     * button's side.
     */
    class AcceptClick implements View.OnClickListener {

        /**
         * The same object the adapter holds, so the sign and content changed in onClick appear on
         * the redraw at the end of onClick.
         */
        DateDynamicEntity dynamicEntity;
        ButtonType type;

        AcceptClick(DateDynamicEntity dynamicEntity , ButtonType type){
            this.dynamicEntity = dynamicEntity;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // When fuser_id equals the current user, the buttons act on the sender's side (cancel,
            // chat, invite again, phone). Otherwise they accept or ignore.
            if (dynamicEntity.fuser_id.equals(AppApplication.getUserEntity().id)) {
                // On the sender's side, the right button cancels for sign 20, opens chat for 21
                // and invites again for 22. Any other sign does nothing.
                if (type == ButtonType.RIGHT) {
                    switch (dynamicEntity.sign) {
                        case 20:
                            // sign 25 makes getView hide the right button, and the content text is
                            // replaced. The server keeps the new sign.
                            dynamicEntity.sign = 25;
                            dynamicEntity.content = getString(R.string.date_enroll_cancel);
                            mRequest.dealDateDynamic(AppApplication.getUserEntity().id , dynamicEntity.id , dynamicEntity.sign , new AcceptHandler());
                            break;
                        case 21:
                            // The chat screen receives the other user's nickname, user_id and
                            // thumb packed into a MessageListEntity extra.
                            MessageListEntity messageListEntity = new MessageListEntity();
                            messageListEntity.nickname = dynamicEntity.nickname;
                            messageListEntity.user_id = dynamicEntity.user_id;
                            messageListEntity.thumb = dynamicEntity.thumb;
                            Intent intent = new Intent(getActivity() , MessageDetailsActivity_.class);
                            intent.putExtra("extra_to_message_details" , messageListEntity);
                            startActivity(intent);
                            break;
                        case 22:
                            ParamsEnrollDate paramsEnrollDate = new ParamsEnrollDate();
                            paramsEnrollDate.currentUserId = AppApplication.getUserEntity().id;
                            paramsEnrollDate.toId = dynamicEntity.fuser_id;
                            // As with cancel, sign goes from 22 to 25 so the right button is
                            // hidden.
                            dynamicEntity.sign = 25;
                            dynamicEntity.content = getString(R.string.date_enroll_again);
                            mRequest.dealDateDynamic(AppApplication.getUserEntity().id , dynamicEntity.id , dynamicEntity.sign , new AcceptHandler());
                            break;
                    }
                } else if (type == ButtonType.LEFT) {
                    Button btn = null;
                    if (v instanceof  Button){
                        btn = (Button) v ;
                    }

                    // The left button's text doubles as state. Once it shows a number that passes
                    // isMobile, a tap dials through PhoneNoAction instead of fetching the contact
                    // again.
                    String btnText = btn.getText().toString() ;
                    // 判断是否是手机号
                    if (ValidateUtils.isMobile(btnText)){
                        PhoneNoAction action = new PhoneNoAction(getActivity());
                        action.action(btnText , dynamicEntity.nickname);
                        // Returns before the final notifyDataSetChanged, so the button keeps
                        // showing the number.
                        return ;
                    }

                    // If the phone may already be viewed, it is shown directly. Otherwise
                    // lookContact runs, and PhoneHandler fills the button and records the relation
                    // so later taps skip the request.
                    if (UserManager.getInstance().canLookPhone(dynamicEntity.user_id)) {
                        // The number comes from the entity already in memory, so no request is
                        // made.
                        btn.setText(dynamicEntity.phone);
                    } else {
                        // 查看对方联系方式
                        mRequest.lookContact(AppApplication.getUserEntity().id , dynamicEntity.user_id , new PhoneHandler(btn , dynamicEntity));
                    }
                }
            }else {
                // 可以点击．
                if (dynamicEntity.sign == 10){
                    // Left accepts (sign 11), right ignores (sign 12). getView hides both buttons
                    // for either value.
                    if (type == ButtonType.LEFT){
                        dynamicEntity.sign = 11;
                        dynamicEntity.content = getString(R.string.date_accept_content);
                    }else {
                        dynamicEntity.sign = 12;
                        dynamicEntity.content = getString(R.string.date_unaccept_content);
                    }
                    // The server receives the sign just set, either 11 or 12, and AcceptHandler
                    // reports the reply.
                    mRequest.dealDateDynamic(AppApplication.getUserEntity().id , dynamicEntity.id , dynamicEntity.sign , new AcceptHandler());

                }
            }
            // Redraws the list so the changed sign, content and button visibility show.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells AcceptClick which of the row's two buttons was pressed.
     */
    public enum ButtonType{
        LEFT ,RIGHT
    }

    /**
     * 相邀接口回调
     */
    class AcceptHandler extends PermissionHandler<String>{
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(String result) {
            // Shows the server's reply text as it is. The row was already changed before the
            // request was sent.
            ToastUtils.show(getActivity() , result);
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            ToastUtils.show(getActivity() , errorInfo);

        }

        @Override
        public void onMoneyNotEnough(String result) {
            ToastUtils.show(getActivity() , result);
            // On low balance the message is shown first, and then goToRecharge receives the
            // activity.
            UserManager.getInstance().goToRecharge(getActivity());
        }

        @Override
        public void onRequestException(String errorInfo, Throwable e) {
            // Exceptions show a fixed string instead of errorInfo.
            ToastUtils.show(getActivity() , getString(R.string.dynamic_deal_error));
        }
    }

    /**
     * 查看手机号回调
     */
    class PhoneHandler extends PermissionHandler<String>{

        /**
         * Kept so the reply can write the number onto the button that was tapped.
         */
        private Button button;
        DateDynamicEntity entity;

        public PhoneHandler(Button btn, DateDynamicEntity tEntity) {
            button = btn;
            entity = tEntity;
        }

        @Override
        public void onRequestSuccess(String result) {
            // The reply text is only shown in a toast. The number itself comes from entity.phone.
            ToastUtils.show(getActivity() , result);
            // The server message is shown first, then the phone from the entity replaces the
            // button text.
            button.setText(entity.phone);
            UserManager.getInstance().addRelation(entity.user_id);
        }

        @Override
        public void onRequestFailure(String errorInfo) {
        }

        @Override
        public void onMoneyNotEnough(String result) {
            // When the balance is too low, the message is shown and the user is sent to recharge.
            ToastUtils.show(getActivity() , result);
            UserManager.getInstance().goToRecharge(getActivity());
        }
    }

    /**
     * 普通动态回调
     */
    class DynamicHandler extends JsonWithCacheHandler<List<NormalDynamicEntity>>{
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(List<NormalDynamicEntity> result) {
            // The pull is ended first, so the spinner stops even when the result is null or empty.
            mListview.onRefreshComplete();
            // The page size is taken as 15. For example, 15 rows keep load-more on and 14 rows
            // turn it off. The || short-circuits, so size() is read only when validateConnection
            // passes.
            if (!ValidateUtils.validateConnection(result) || result.size() < 15) {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mCanLoadMore.put(NORMAL_DYNAMIC , false);
            }else {
                mCanLoadMore.put(NORMAL_DYNAMIC , true);
            }
            // Rows are appended only for a non-null result, so a failed validation can still add
            // an empty or partial list.
            if (result != null){
                // Only page 1 clears the adapter, so a pull-down replaces the rows and a pull-up
                // appends to them.
                if (mNormalCurrentPage == 1) {
                    mAdapter.clear();
                }
                mAdapter.addNormalDynamic(result);
            }

            // Pull-up is enabled only while both feeds can load more. Otherwise the mode stays
            // pull-from-start as set above.
            if (mCanLoadMore.get(NORMAL_DYNAMIC) && mCanLoadMore.get(DATE_DYNAMIC)){
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
            }

        }

        @Override
        public void onRequestFailure(String errorInfo) {
            // Failure and exception paths stop the progress dialog and end the pull, and a next
            // page that failed is asked for again on the next pull-up.
            DialogHelper.stopProgressDlg();
            mListview.onRefreshComplete();
            if (mNormalCurrentPage > 1) {
                mNormalCurrentPage--;
            }
        }

        @Override
        public void onRequestException(String errorInfo, Throwable e) {
            // Handled the same as a failure. The throwable is not used.
            onRequestFailure(errorInfo);
        }
    }

    /**
     * 约会动态回调
     */
    class DateDynamicHandler extends JsonWithCacheHandler<List<DateDynamicEntity>>{
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(List<DateDynamicEntity> result) {
            mListview.onRefreshComplete();
            // The same page-size rule of 15 as the normal feed, recorded under the DATE_DYNAMIC
            // key.
            if (!ValidateUtils.validateConnection(result) || result.size() < 15) {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mCanLoadMore.put(DATE_DYNAMIC , false);
            }else {
                mCanLoadMore.put(DATE_DYNAMIC , true);
            }
            if (result != null){
                // Unlike the normal feed, this never clears the adapter, so date rows are always
                // appended after the existing rows.
                mAdapter.addDateDynamic(result);
            }

            // Same rule as the normal feed: pull-up needs both flags true.
            if (mCanLoadMore.get(NORMAL_DYNAMIC) && mCanLoadMore.get(DATE_DYNAMIC)){
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
        }

        @Override
        public void onRequestException(String errorInfo, Throwable e) {

        }
    }
}
