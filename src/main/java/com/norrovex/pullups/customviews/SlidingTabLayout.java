/*
 * Declares a HorizontalScrollView subclass with only the context constructor, so it can be created
 * in code but not inflated from XML.
 */
package com.norrovex.pullups.customviews;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Tab strip type; HomeActivity only declares a field of it and uses the design library's
 * TabLayout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public SlidingTabLayout(Context context) {
        super(context);
    }
}
