/*
 * Gives list-hosting activities a shared, empty scroll callback that subclasses override to react
 * to the visible range of items.
 */
package com.norrovex.pullups.activities;

/**
 * Base for activities that react to horizontal list scrolling.
 */
public class HorizontalListViewActivity extends ParentActivity {

    public void onHorizontalScrollChanged(int iFirstVisibleItem, int iVisibleItemCount, int iTotalItemCount) {
        // -- override in all activities with horizontal list views
    }
}
