// Stand-in for SwipeMenuCreator of the SwipeMenuListView library, which no registry here serves.
// Written from this app's calls; it is not the maker's code.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of each new row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
