/*
 * Shows the date invitation feed in its own pull-to-refresh list. It reuses DynamicFragment's
 * adapter, request helper and date page counter but replaces both refresh callbacks. Because the
 * parent's onActivityCreated calls onPullDownToRefresh, the first load also goes through this
 * override and asks for page 1 of the date feed. Every reply arrives at DateListHandler. That
 * handler passes the reply's friend and relation lists to the current user entity, fills the
 * adapter and sets the list mode, which decides whether another pull-up is offered.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalrivio.client.AppApplication;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.http.SpecialDateDynamicHandler;
import com.zalrivio.client.model.DateDynamicListEntity;
import com.gardefen.general.utils.ToastUtils;
import com.gardefen.general.utils.ValidateUtils;

/**
 * The Messages tab "date": the date invitations sent and received, 15 a page. The rows and their
 * buttons are DynamicFragment's date rows; the server keeps each invitation's sign.
 */
public class DateDynamicFragment extends DynamicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_dynamic , container , false);
    }

    @Override
    protected int getListViewId() {
        return R.id.date_dynamic_listview;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes the reply clear the adapter before adding rows, so a pull-down
        // replaces the list instead of appending to it.
        mDateCurrentPage = 1;
        mRequest.getDateDynamic(AppApplication.getUserEntity().id , mDateCurrentPage , new DateListHandler());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter is advanced before the request is sent. A failed reply steps it back, so the
        // next pull-up asks for the same page again.
        mDateCurrentPage ++;
        mRequest.getDateDynamic(AppApplication.getUserEntity().id , mDateCurrentPage , new DateListHandler());
    }

    /**
     * 约会动态回调. The whole body carries the friend and relation lists beside the page.
     */
    class DateListHandler extends SpecialDateDynamicHandler<DateDynamicListEntity> {

        @Override
        public void onRequestSuccess(DateDynamicListEntity result) {
            // The pull is ended first, so the spinner stops even when the reply has no result
            // list.
            mListview.onRefreshComplete();
            AppApplication.getUserEntity().addAllFriends(result.friends);
            AppApplication.getUserEntity().addAllRelation(result.relation);
            // A full page of 15 lets the list pull up for the next one.
            if (ValidateUtils.validateConnection(result.result) && result.result.size() >= 15) {
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // A null result leaves the old rows in place, even on page 1, because clearing happens
            // only when a new list has arrived.
            if (result.result != null) {
                if (mDateCurrentPage == 1) {
                    mAdapter.clear();
                }
                mAdapter.addDateDynamic(result.result);
            }
        }

        @Override
        public void onRequestFailure(String errorInfo) {
            mListview.onRefreshComplete();
            ToastUtils.show(getActivity() , errorInfo);
            // The counter never goes below 1. For example, a failed page 3 returns the counter to
            // 2, and a failed page 1 stays at 1.
            if (mDateCurrentPage > 1) {
                mDateCurrentPage--;
            }
        }

        @Override
        public void onRequestException(String errorInfo, Throwable throwable) {
            // The same rollback as onRequestFailure, but with no toast.
            mListview.onRefreshComplete();
            if (mDateCurrentPage > 1) {
                mDateCurrentPage--;
            }
        }
    }
}
