/*
 * A plain Dialog subclass whose only constructor takes the owning Activity.
 */
package com.norrovex.pullups.customviews;

import android.app.Activity;
import android.app.Dialog;

/**
 * Target entry dialog type; WorkoutListAdapter only declares a field of it.
 */
public class TargetTextViewDialog extends Dialog {

    public TargetTextViewDialog(Activity a) {
        super(a);
    }
}
