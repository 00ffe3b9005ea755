/*
 * Drives PerformWorkoutActivity through whole workouts on Robolectric's paused main looper. Each
 * test inserts a custom workout of identical sets through the DAO session and starts the activity
 * with its id. It then moves time with idleFor and fakes each played clip with loop(), which calls
 * the VideoView's completion listener; the activity counts that as one rep. Assertions read the
 * on-screen counters, the latest ShadowDialog and, through sql(), the rows the activity writes.
 * setUp must register every clip before any activity is built, and lastLoop is the only state
 * carried between loop calls.
 */
package com.norrovex.pullups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrovex.pullups.activities.PerformWorkoutActivity;
import com.norrovex.pullups.activities.ShareActivity;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * PerformWorkoutActivity, started as a workout's Start starts it, and ShareActivity, opened from
 * its share options. The device's player is the
 * host's part: the clips' duration and still frame are registered with the media shadows, and a
 * played loop is the VideoView's completion listener called once the clip's time has passed.
 */
@RunWith(ProvidersFirstRunner.class)
public class PerformWorkoutTest {

    /**
     * Length of every registered clip in milliseconds. loop() keeps completions at least this far
     * apart, and the voice test seeks to three quarters of it.
     */
    private static final int CLIP_MS = 400;

    /**
     * Set by start() and read by click, text and loop. Each test builds its own instance.
     */
    private PerformWorkoutActivity activity;
    /**
     * Wall-clock time at the end of the previous loop(). It is zero until the first loop, so that
     * first loop never sleeps: 0 + 400 minus the current time is far below zero.
     */
    private long lastLoop;

    @Before
    public void setUp() throws Exception {
        // The clips registered below are the male set's, matching this seed.
        AppTestSupport.seedWithGender("male");
        // One 4×4 bitmap serves as the still frame of every clip.
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int videoid : AppSpecificConstants.builtin_exercises_ids_m.values()) {
            // The shadow keys its metadata by this data source. The URI built from package name
            // and resource id must therefore equal the one the activity hands to the retriever, or
            // no duration or frame is found.
            Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + videoid);
            DataSource clip = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
            ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(CLIP_MS));
            // The frame is registered at 100000 microseconds, the unit MediaMetadataRetriever uses
            // for frame times.
            ShadowMediaMetadataRetriever.addFrame(clip, 100000L, frame);
        }
    }

    /**
     * Robolectric keeps library statics between tests: FileProvider's cache of each authority's
     * roots would still hold an earlier test's data directory.
     */
    @Before
    public void forgetEarlierFileProviderRoots() throws Exception {
        // The field is read by reflection and made accessible because this package cannot reach it
        // directly.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Emptying the map makes the next content URI for a file resolve its roots against the
        // current test's files directory.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        System.setProperty("pullups.shortener.url", "http://127.0.0.1:9");
    }

    @Test
    public void twoSetWorkoutRunsToCompletionWithABreakBetweenTheSets() throws Exception {
        // Two sets of 2 reps with a 3 s break. total_stats counts reps over all sets, so it reads
        // x/4, while current_stats reads x/2.
        Workout workout = customWorkout(2, 2, 3);
        start(workout);
        assertEquals("0/2", text(R.id.current_stats));
        assertEquals("0/4", text(R.id.total_stats));

        // Start opens the get-ready dialog naming the first exercise and its target. After 6 s of
        // idle time its count-down has closed it.
        click(R.id.start);
        Dialog getReady = ShadowDialog.getLatestDialog();
        assertTrue(getReady.isShowing());
        assertEquals("Classic Pullups", ((TextView) getReady.findViewById(R.id.upnext_name)).getText().toString());
        assertEquals("2 Reps", ((TextView) getReady.findViewById(R.id.upnext_target)).getText().toString());
        idleFor(6000);
        assertFalse(getReady.isShowing());

        // Each loop is one rep, so after the first one both counters have moved by one.
        loop();
        assertEquals("1/2", text(R.id.current_stats));
        assertEquals("1/4", text(R.id.total_stats));
        loop();
        assertEquals("2/4", text(R.id.total_stats));

        // The second rep ends set one and opens the rest dialog, which already shows the next
        // set's target.
        Dialog rest = ShadowDialog.getLatestDialog();
        assertTrue(rest.isShowing());
        assertEquals("2 Reps", ((TextView) rest.findViewById(R.id.upnext_target)).getText().toString());
        // The rest lasts the set's 3 s break, give or take the count-down's last second.
        idleFor(2500);
        assertTrue(rest.isShowing());
        idleFor(2000);
        assertFalse(rest.isShowing());
        // After the break the current counter starts again at 0/2 for the second set.
        assertEquals("0/2", text(R.id.current_stats));

        loop();
        loop();
        assertEquals("4/4", text(R.id.total_stats));
        // The fourth rep ends the workout. The options dialog reappears with its title shown, and
        // both the workout row and the settings' completed counter are written.
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        TextView title = options.findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("WORKOUT COMPLETED", title.getText().toString());
        assertEquals(1, sql("SELECT COMPLETED FROM WORKOUT WHERE _id = " + workout.getId()));
        assertEquals(1, sql("SELECT COMPLETEDWORKOUTS FROM SETTING"));
    }

    @Test
    public void aTapOnTheRunningClipPausesAndResumeGoesOnCounting() throws Exception {
        // running() has already passed the get-ready dialog, so the first loop counts one rep.
        running(customWorkout(2, 2, 3));
        loop();
        VideoView video = activity.findViewById(R.id.videoview);
        // A touch-down alone pauses the clip; no ACTION_UP is sent.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        // The rep done before the pause is already in the database, so the pause holds back no
        // write.
        assertEquals(1, sql("SELECT MAX(COMPLETED) FROM WORKOUT_EXERCISE"));

        // The pause dialog's action button restarts playback and leaves the rep count where it
        // was.
        pause.findViewById(R.id.actionbutton).performClick();
        assertFalse(pause.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("1/2", text(R.id.current_stats));
        loop();
        assertEquals("2/2", text(R.id.current_stats));
        assertEquals("2/4", text(R.id.total_stats));
    }

    @Test
    public void voiceAndBeepFollowTheSettingsAndTheMuteBoxStoresThem() throws Exception {
        // Beep is switched on and saved before the workout starts.
        App.setting.setBeep_enabled(true);
        App.getDaoSession().getSettingDao().update(App.setting);
        // One set of 3 reps with no break, so no rest dialog comes between the reps before and
        // after muting.
        running(customWorkout(1, 3, 0));
        // The activity's speech instance, kept so its spoken list can be read after each step.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        loop();
        ((VideoView) activity.findViewById(R.id.videoview)).seekTo(CLIP_MS * 3 / 4);
        idleFor(100);
        assertEquals(Arrays.asList("1", "Up"), spokenSince(voice, "1"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // The mute button writes the voice, beep and announcement flags to the settings row at
        // once, so their sum reads 0.
        click(R.id.sound_btn);
        assertEquals(0, sql("SELECT VOICE_ENABLED + BEEP_ENABLED + ANNOUCEMENTS_ENABLED FROM SETTING"));
        // With everything muted the second rep is still counted. It adds no speech and no tone, so
        // both lists are unchanged.
        loop();
        assertEquals("2/3", text(R.id.current_stats));
        assertEquals(Arrays.asList("1", "Up"), spokenSince(voice, "1"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Unmuting brings the voice and the announcements back, not the beep.
        click(R.id.sound_btn);
        // 1 + 1 - 0 = 2 only when both voice flags are 1 and the beep flag is 0. Any other mix
        // gives a different sum.
        assertEquals(2, sql("SELECT VOICE_ENABLED + ANNOUCEMENTS_ENABLED - BEEP_ENABLED FROM SETTING"));
    }

    @Test
    public void skippingTheBreakCountsTheTotalFromTheSetsDoneAndStartsTheNextSet() throws Exception {
        // Three sets of 2 reps with a 30 s break, long enough that the rest dialog never closes on
        // its own here.
        running(customWorkout(3, 2, 30));
        // Next passes over the running set. The total shows it as done (2/6) although no rep was
        // played.
        click(R.id.next_btn);
        assertEquals("2/6", text(R.id.total_stats));
        loop();
        loop();
        // Two loops finish set two: 2 from Next plus 2 played make 4/6, and the rest opens.
        assertEquals("4/6", text(R.id.total_stats));
        Dialog rest = ShadowDialog.getLatestDialog();
        assertTrue(rest.isShowing());

        // The first set was passed over with Next: only the second one's reps are done.
        rest.findViewById(R.id.actionbutton).performClick();
        assertFalse(rest.isShowing());
        // After the rest only the 2 played reps remain in the total.
        assertEquals("2/6", text(R.id.total_stats));
        assertEquals("0/2", text(R.id.current_stats));
        // On the third and last set the Next button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.next_btn).getVisibility());
        loop();
        // The total now grows from the recounted 2, to 3/6.
        assertEquals("3/6", text(R.id.total_stats));
    }

    @Test
    public void restartFromTheOptionsResetsEverySetAndOpensTheWorkoutAgain() throws Exception {
        Workout workout = customWorkout(2, 2, 3);
        running(workout);
        loop();
        click(R.id.options_btn);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        // The stored sum of 1 shows that the rep was written before the restart.
        assertEquals(1, sql("SELECT SUM(COMPLETED) FROM WORKOUT_EXERCISE"));

        // Restart zeroes every set's completed count, finishes this activity and starts a new one.
        // The new intent carries the same id under "workoutid"; it is read back with -1 as the
        // default when the extra is missing.
        options.findViewById(R.id.restartworkout).performClick();
        assertEquals(0, sql("SELECT SUM(COMPLETED) FROM WORKOUT_EXERCISE"));
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerformWorkoutActivity.class.getName(), again.getComponent().getClassName());
        assertEquals((long) workout.getId(), again.getLongExtra("workoutid", -1));
    }

    @Test
    public void backOnAnUnfinishedWorkoutAsksAndExitResetsIt() throws Exception {
        running(customWorkout(2, 2, 3));
        loop();
        // Back on a workout with one rep done opens a confirmation instead of leaving. The stored
        // rep stays until the user confirms.
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Exit Workout", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        assertEquals(1, sql("SELECT SUM(COMPLETED) FROM WORKOUT_EXERCISE"));
        assertFalse(activity.isFinishing());

        // Confirming resets the stored reps to 0 and finishes the activity.
        ask.findViewById(R.id.ok).performClick();
        assertEquals(0, sql("SELECT SUM(COMPLETED) FROM WORKOUT_EXERCISE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppsShareTheCardAsAnImageWithTheShortenedAppUrl() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("pullups.shortener.url", "http://127.0.0.1:" + port);
        running(customWorkout(1, 1, 0));
        // One set of one rep: a single loop completes the workout and shows the options dialog.
        loop();
        Dialog options = ShadowDialog.getLatestDialog();
        // The first share option opens a login dialog. The options dialog is still used afterwards
        // for the other share option.
        options.findViewById(R.id.share_fb).performClick();
        assertEquals("Login To Facebook", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        options.findViewById(R.id.share_other).performClick();

        // The options dialog starts ShareActivity by intent. Building the activity from that
        // intent keeps its extras.
        Intent toShare = shadowOf(activity).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        assertEquals("1/1", ((TextView) share.findViewById(R.id.total_completed_txv)).getText().toString());
        EditText text = share.findViewById(R.id.share_text);
        // The share text appears only once the shortening request answers, so the test waits until
        // the field is not empty.
        AppTestSupport.waitFor(() -> text.length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString()
                .matches("I just completed 1 pullups on ExampleCo Pull-ups\\n http://127\\.0\\.0\\.1:" + port + "/\\w+"));

        // Storage permission is granted before Share, since saving the card image needs it.
        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.sharebtn).performClick();
        // Idling lets the capture finish and the chooser start.
        AppTestSupport.idle();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The sent text is the field's text, trimmed.
        assertEquals(text.getText().toString().trim(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.norrovex.abs.activities.ShareActivity", image.getAuthority());
        // The URI's last segment names the PNG in the images folder under the files directory.
        // Decoding it shows that a real image was written.
        File png = new File(new File(share.getFilesDir(), "images"), image.getLastPathSegment());
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));

        // A second Share captures anew and hands a content URI again.
        share.findViewById(R.id.sharebtn).performClick();
        AppTestSupport.idle();
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /**
     * Inserts an unlocked custom workout dated today. It then inserts sets identical
     * WorkoutExercise rows, each using exercise 1 with the given target and break length in
     * seconds.
     */
    private Workout customWorkout(int sets, int target, long breaklength) {
        Date today = Helper.getDateWithZeroTime(new Date());
        Workout workout = new Workout();
        workout.setUnlocked(true);
        workout.setCustom(true);
        workout.setFromchallenge(false);
        workout.setIntensity("Custom");
        workout.setName("My Sets");
        workout.setDate(today);
        workout.setStarted(false);
        workout.setCompleted(false);
        workout.setChronotimeelapsed(0L);
        workout.setDuration("00:00:00");
        workout.setUploaded(false);
        workout.setHaschanged(false);
        workout.setFormateddate(Helper.formatDateToMMddyyyy(today));
        // insert returns the new row id. It is set back on the entity so the sets below link to
        // it.
        workout.setId(App.getDaoSession().getWorkoutDao().insert(workout));
        for (int i = 0; i < sets; i++) {
            WorkoutExercise set = new WorkoutExercise();
            set.setExercise(App.getDaoSession().getExerciseDao().load(1L));
            set.setTarget(target);
            set.setBreaklength(breaklength);
            set.setCompleted(0);
            set.setChronotimeelapsed(0L);
            set.setDuration("00:00:00");
            set.setWorkout(workout);
            App.getDaoSession().getWorkoutExerciseDao().insert(set);
            // Resetting the cached list makes the next read of this workout's exercises load the
            // rows just inserted.
            workout.resetWorkoutExerciseList();
        }
        return workout;
    }

    private void start(Workout workout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformWorkoutActivity.class);
        intent.putExtra("workoutid", workout.getId());
        // The status extra "start" opens the workout fresh. setup() takes the activity through
        // create, start, resume and visible.
        intent.putExtra("status", "start");
        activity = Robolectric.buildActivity(PerformWorkoutActivity.class, intent).setup().get();
    }

    private void running(Workout workout) {
        // Starts the workout and idles 6 s, so the get-ready count-down has closed and the first
        // clip is playing.
        start(workout);
        click(R.id.start);
        idleFor(6000);
    }

    private static List<String> spokenSince(TextToSpeech voice, String first) {
        // Returns the spoken texts from the first occurrence of first to the end. If first was
        // never spoken, indexOf gives -1 and subList throws.
        List<String> spoken = shadowOf(voice).getSpokenTextList();
        return spoken.subList(spoken.indexOf(first), spoken.size());
    }

    private static long sql(String query) {
        // For queries that return one number: the first column of the first row, as a long.
        return DatabaseUtils.longForQuery(App.getDaoSession().getDatabase(), query, null);
    }

    /** One loop of the clip: its time passes, then the player reports its completion. */
    private void loop() throws InterruptedException {
        // Keeps at least CLIP_MS of wall-clock time between completions. For example, if the last
        // loop ended 150 ms ago, it sleeps 250 ms.
        long wait = lastLoop + CLIP_MS - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        // Then advances the looper's clock by one clip length, so callbacks the activity scheduled
        // during playback run first.
        idleFor(CLIP_MS);
        VideoView video = activity.findViewById(R.id.videoview);
        // The activity's own listener is called with a null player, so a listener that used its
        // argument would fail here.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        lastLoop = System.currentTimeMillis();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper by the given time and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
