// Stand-in for the SwipeMenuListView library, which no registry here serves: a ListView whose rows
// open the menu that a SwipeMenuCreator builds for them when swiped sideways, and report taps on
// its items. Written from this app's calls; it is not the maker's code.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Each row the adapter gives is wrapped with a menu built by the SwipeMenuCreator. Dragging a row
 * sideways, in the swipe direction, slides the menu in beside it; released past half the menu's
 * width it stays open. A touch anywhere else closes the open menu. A row whose menu has no items
 * does not move.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Rows open by a swipe to the left, with the menu at their right end.
     */
    public static final int DIRECTION_LEFT = 1;

    private static final int SETTLE_DURATION = 200;

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter that was set (headers not counted)
         * @param index    the item's index in the menu
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private SwipeRow mTouchRow;
    private SwipeRow mOpenRow;
    private boolean mSwiping;
    private boolean mIgnoreGesture;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * DIRECTION_LEFT, or any other value for rows that open by a swipe to the right, with the menu
     * at their left end.
     */
    public void setSwipeDirection(int direction) {
        // The library also defines the right direction as DIRECTION_RIGHT, with the value -1; this
        // stub defines only DIRECTION_LEFT.
        mDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * -1 when menus open to the left, 1 when they open to the right.
     */
    private int sign() {
        return mDirection == DIRECTION_LEFT ? -1 : 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mIgnoreGesture = false;
            mTouchRow = rowAt(ev.getX(), ev.getY());
            if (mOpenRow != null && (mTouchRow != mOpenRow || !mOpenRow.isOnMenu(ev.getX()))) {
                // This gesture only closes the open menu.
                closeOpenRow();
                mIgnoreGesture = true;
            }
        }
        if (mIgnoreGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            beginSwipe(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && startsSwipe(ev)) {
                    beginSwipe(ev);
                    // The list drops the press or scroll it had begun.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (Math.abs(mTouchRow.mOffset) > mTouchRow.mMenuWidth / 2f) {
                        mTouchRow.setOffset(sign() * mTouchRow.mMenuWidth, true);
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.setOffset(0, true);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A sideways drag past the touch slop, on a row with a menu, that opens it or moves it back.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (mTouchRow == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (mTouchRow == mOpenRow || Math.signum(dx) == sign());
    }

    private void beginSwipe(MotionEvent ev) {
        mSwiping = true;
        mDownX = ev.getX();
        mStartOffset = mTouchRow.mOffset;
        // Neither the pull-to-refresh parent nor a window slider may take the drag now.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow && ((SwipeRow) child).mMenuWidth > 0 ? (SwipeRow) child : null;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0, true);
            mOpenRow = null;
        }
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen && row == mOpenRow) {
            closeOpenRow();
        }
    }

    /**
     * One row: the adapter's view, with the menu laid just outside it on the opening side.
     */
    private class SwipeRow extends FrameLayout {

        final SwipeMenu mMenu;
        final LinearLayout mMenuView;
        int mMenuWidth;
        int mPosition;
        View mContent;
        float mOffset;

        SwipeRow(Context context, SwipeMenu menu) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);
                lp.topMargin = item.getMarginTop();
                mMenuView.addView(button, lp);
                mMenuWidth += item.getWidth();
            }
            addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT,
                    sign() < 0 ? Gravity.RIGHT : Gravity.LEFT));
            setOffset(0, false);
        }

        void setContent(View content) {
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                addView(content, 0);
            }
            content.setTranslationX(mOffset);
        }

        /**
         * Moves the row by offset pixels, kept between closed (0) and fully open.
         */
        void setOffset(float offset, boolean animate) {
            mOffset = sign() < 0 ? Math.max(-mMenuWidth, Math.min(0, offset)) : Math.max(0, Math.min(mMenuWidth, offset));
            float menuOffset = mOffset - sign() * mMenuWidth;
            if (animate) {
                if (mContent != null) {
                    mContent.animate().translationX(mOffset).setDuration(SETTLE_DURATION);
                }
                mMenuView.animate().translationX(menuOffset).setDuration(SETTLE_DURATION);
            } else {
                if (mContent != null) {
                    mContent.setTranslationX(mOffset);
                }
                mMenuView.setTranslationX(menuOffset);
            }
        }

        /**
         * Whether x, in list coordinates, falls on the open menu.
         */
        boolean isOnMenu(float x) {
            return sign() < 0 ? x >= getRight() - mMenuWidth : x < getLeft() + mMenuWidth;
        }
    }

    /**
     * Wraps the adapter that was set: each of its views goes into a SwipeRow, and everything else,
     * data-set observers included, is the adapter's own.
     */
    private class MenuAdapter implements ListAdapter {

        /**
         * The library's SwipeMenuAdapter is a WrapperListAdapter, whose getWrappedAdapter gives
         * back the adapter that was set. This wrapper has no such method, so getAdapter() leads
         * only to the wrapper.
         */
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
                row.mContent.animate().cancel();
                row.mMenuView.animate().cancel();
                row.setOffset(0, false);
                row.setContent(mAdapter.getView(position, row.mContent, parent));
            } else {
                // The menu gets no view type here, so the creator cannot tell rows apart. The
                // library sets the row's view type on the menu, readable with getViewType, before
                // it calls create.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), menu);
                row.setContent(mAdapter.getView(position, null, parent));
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
