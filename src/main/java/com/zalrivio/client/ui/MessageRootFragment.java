/*
 * Holds three child tabs, MessageListFragment, DynamicFragment and DateDynamicFragment, switched
 * by a RadioGroup, and keeps an unread badge on each tab's button. Switching goes through
 * replaceFragment, which hides all three, adds the target once under its class-name tag and shows
 * it. That tag lets onActivityCreated find existing children after recreation. PushEvent counts
 * set the badges, and choosing a tab clears its own badge; the bus registration lasts from
 * onCreate to onDestroy.
 */
package com.zalrivio.client.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RadioGroup;

import com.zalrivio.client.R;
import com.zalrivio.client.model.PushEvent;
import com.zalrivio.client.widget.BadgeViewRadioButton;
import com.gardefen.general.base.BaseFragment;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_message_root)
public class MessageRootFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    @ViewById(R.id.message_topbar_switch_message)
    RadioGroup mMessageTopbarSwitchMessage;
    MessageListFragment mMessageListFragment;
    DateDynamicFragment mDateDynamicFragment;
    DynamicFragment mDynamicFragment;

    @ViewById(R.id.message_top_rb_msg)
    BadgeViewRadioButton rbMsg;
    @ViewById(R.id.message_top_rb_dynamic)
    BadgeViewRadioButton rbDynamic;
    @ViewById(R.id.message_top_rb_date)
    BadgeViewRadioButton rbDate;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All three are set before the first replaceFragment, which hides every non-null one
        // before showing the target. A recreated fragment gets its added children back from the
        // manager; those are kept rather than new ones added beside them.
        FragmentManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getFragmentManager();
        mMessageListFragment = (MessageListFragment) manager.findFragmentByTag(MessageListFragment.class.getName());
        mDateDynamicFragment = (DateDynamicFragment) manager.findFragmentByTag(DateDynamicFragment.class.getName());
        mDynamicFragment = (DynamicFragment) manager.findFragmentByTag(DynamicFragment.class.getName());
        mMessageListFragment = mMessageListFragment != null ? mMessageListFragment : new MessageListFragment();
        mDateDynamicFragment = mDateDynamicFragment != null ? mDateDynamicFragment : new DateDynamicFragment();
        mDynamicFragment = mDynamicFragment != null ? mDynamicFragment : new DynamicFragment();
        mMessageTopbarSwitchMessage.setOnCheckedChangeListener(this);
        // The message list is shown first, whatever radio button the layout checks.
        replaceFragment(mMessageListFragment);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void replaceFragment(Fragment fragment) {
        FragmentManager mManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mManager = getChildFragmentManager();
        } else {
            mManager = getFragmentManager();
        }
        FragmentTransaction mTransaction = mManager.beginTransaction();

        //隐藏所有Fragment
        if (mMessageListFragment != null) {
            mTransaction.hide(mMessageListFragment);
        }

        if (mDynamicFragment != null) {
            mTransaction.hide(mDynamicFragment);
        }

        if (mDateDynamicFragment != null) {
            mTransaction.hide(mDateDynamicFragment);
        }

        //判断是否添加
        if (!fragment.isAdded()) {
            // The class name is the tag, and it is the same one onActivityCreated looks up with
            // findFragmentByTag.
            mTransaction.add(R.id.message_root_fragment, fragment, fragment.getClass().getName());
        }

        //显示需要显示的Fragment
        mTransaction.show(fragment);

        // A plain commit throws if it runs after the host's state has been saved.
        mTransaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The chosen tab's badge is cleared before its fragment is shown; an unknown id does
        // nothing.
        switch (checkedId) {
            case R.id.message_top_rb_msg:
                rbMsg.setMsgIsRead(false);//去除消息提示
                replaceFragment(mMessageListFragment);
                break;
            case R.id.message_top_rb_dynamic:
                rbDynamic.setMsgIsRead(false);//去除消息提示
                replaceFragment(mDynamicFragment);
                break;
            case R.id.message_top_rb_date:
                rbDate.setMsgIsRead(false);//去除消息提示
                replaceFragment(mDateDynamicFragment);
                break;

        }
    }

    /***
     * 接受推送过来的消息
     */
    public void onEventMainThread(PushEvent event) {
        // Each positive count lights only its own tab's badge; counts of zero leave the badges as
        // they are.
        if (event.mEntity.dynamic > 0) {
            rbDynamic.setMsgIsRead(true);
        }
        if (event.mEntity.sy_date > 0) {
            rbDate.setMsgIsRead(true);
        }

        if (event.mEntity.sy_message > 0) {
            rbMsg.setMsgIsRead(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy ties push handling to the
        // fragment's life, not to its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
