/*
 * Static helpers for the Robolectric tests. Work posted to the main looper runs only when a helper
 * idles it. waitFor alternates idling with short real sleeps until a condition holds. firstLaunch
 * and seedWithGender build on it to reach the state the tests start from. The text and row helpers
 * read what views show.
 */
package com.norrovex.pullups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests share: the first launch as the app runs it (AppFirstScreenActivity seeds the
 * built-in data on AsyncTasks), waiting on the main looper for work done on other threads, and
 * reading what a screen shows.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the launcher screen and waits until the built-in data is seeded. */
    public static Activity firstLaunch() throws Exception {
        Activity first = Robolectric.buildActivity(AppFirstScreenActivity.class).setup().get();
        // Eight is the number of built-in challenges, so this count means seeding has finished.
        waitFor(() -> App.getDaoSession().getChallengeDao().count() == 8);
        return first;
    }

    /** A first launch answered with the gender ("male" or "female") and Save, as a user does. */
    public static void seedWithGender(String gender) throws Exception {
        Activity first = firstLaunch();
        // One second of looper time passes the delay before the gender dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any value other than "male" picks Female.
        dialog.findViewById("male".equals(gender) ? R.id.male : R.id.female).performClick();
        dialog.findViewById(R.id.save).performClick();
        shadowOf(first).getNextStartedActivity(); // Home, which the caller opens itself
    }

    /** Runs the main looper until the condition holds (at most 30 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, so results posted back by background threads are
        // delivered, then sleeps 50 ms to let those threads run. A final idle and check turn a
        // timeout into an AssertionError. An exception from the condition ends the wait at once.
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

    /** Gives each built-in clip of the map (male or female) this length, as its file would. */
    public static void clipsLast(Map<String, Integer> clips, long ms) {
        for (int videoid : clips.values()) {
            // Each clip is registered under its android.resource URI, with its length as text such
            // as "100".
            Uri clip = Uri.parse("android.resource://" + App.context.getPackageName() + "/" + videoid);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(App.context, clip),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
    }

    /** The view a list's adapter draws for this row. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, with the listeners it attaches,
        // on every call.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
