package com.norrovex.pullups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.concurrent.Callable;

/**
 * What the tests share: the first launch as the app runs it (AppFirstScreenActivity seeds the
 * built-in data on AsyncTasks), and waiting on the main looper for work done on other threads.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the launcher screen and waits until the built-in data is seeded. */
    public static Activity firstLaunch() throws Exception {
        Activity first = Robolectric.buildActivity(AppFirstScreenActivity.class).setup().get();
        waitFor(() -> App.getDaoSession().getChallengeDao().count() == 8);
        return first;
    }

    /** A first launch answered with the gender ("male" or "female") and Save, as a user does. */
    public static void seedWithGender(String gender) throws Exception {
        Activity first = firstLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById("male".equals(gender) ? R.id.male : R.id.female).performClick();
        dialog.findViewById(R.id.save).performClick();
        shadowOf(first).getNextStartedActivity(); // Home, which the caller opens itself
    }

    /** Runs the main looper until the condition holds (at most 30 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
