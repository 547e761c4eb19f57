/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library
 * (com.baoyz.swipemenulistview), which no registry serves. Own code with the members the app
 * calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of each list row; called once for every row view the list creates.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
