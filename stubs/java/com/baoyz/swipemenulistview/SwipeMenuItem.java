// Stand-in for SwipeMenuItem of the SwipeMenuListView library, which no registry here serves.
// Written from this app's calls (setMarginTop included); it is not the maker's code.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu: an icon on a background, a given width wide, as tall as the row
 * less its top margin.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    private int mWidth;
    private int mMarginTop;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setIcon(int resId) {
        mIcon = mContext.getDrawable(resId);
    }

    /**
     * Width in pixels.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Space in pixels between the row's top and the button.
     */
    public void setMarginTop(int marginTop) {
        mMarginTop = marginTop;
    }

    Drawable getBackground() {
        return mBackground;
    }

    Drawable getIcon() {
        return mIcon;
    }

    int getWidth() {
        return mWidth;
    }

    int getMarginTop() {
        return mMarginTop;
    }
}
