/*
 * Checks app start-up. AppFirstScreenActivity seeds exercises, workouts and challenges; one second
 * later it either asks for the gender in a dialog or, when a gender is stored, starts Home.
 * Calling the application's onCreate again simulates a new process: a relaunch must keep the
 * built-in rows and progress, and a lower stored version code makes start-up reassign the built-in
 * exercises' clips while leaving user exercises alone. The rate-app tests use
 * openHomeAfterLaunches to write the counters and flags the rule reads, and rateDialog to pick
 * that dialog out from whichever dialog was shown last.
 */
package com.norrovex.pullups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.Setting;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutExercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** First launch, later launch, Home and its rate-app dialog. */
@RunWith(ProvidersFirstRunner.class)
public class StartTest {

    /**
     * Always reads row 1, the single settings row. The session may answer from its cache unless it
     * was cleared.
     */
    private static Setting storedSetting() {
        return App.getDaoSession().getSettingDao().load(1L);
    }

    @Test
    public void firstLaunchSeedsTheDataAndAsksForTheGender() throws Exception {
        Activity first = AppTestSupport.firstLaunch();
        // Seeding gives 6 exercises, 13 workouts and challenges starting with "REACH 5". No dialog
        // exists yet because it is posted with a delay.
        assertEquals(6, App.getDaoSession().getExerciseDao().count());
        assertEquals(13, App.getDaoSession().getWorkoutDao().count());
        List<Challenge> challenges = App.getDaoSession().getChallengeDao().loadAll();
        assertEquals("REACH 5", challenges.get(0).getName());
        assertNull(ShadowDialog.getLatestDialog());

        // Advancing the main looper one second releases the delayed gender dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.male).performClick();
        dialog.findViewById(R.id.save).performClick();

        assertEquals("male", storedSetting().getGender());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithinTheFirstSecondLeavesNoGenderDialog() throws Exception {
        ActivityController<AppFirstScreenActivity> first = Robolectric.buildActivity(AppFirstScreenActivity.class).setup();
        // Waits until seeding has finished (8 challenges), so back is pressed after the data
        // exists but before the delayed dialog. The destroyed screen must then never show it.
        AppTestSupport.waitFor(() -> App.getDaoSession().getChallengeDao().count() == 8);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void builtinWorkoutSetsAddUpToTheirTotalReps() throws Exception {
        AppTestSupport.firstLaunch();
        List<String> names = Arrays.asList(AppSpecificConstants.builtin_workouts_names);
        for (Workout workout : App.getDaoSession().getWorkoutDao().loadAll()) {
            // Each built-in workout's set targets must be positive and add up to the total at the
            // same index in builtin_workouts_total_reps as its name in builtin_workouts_names. A
            // name missing from that list gives index -1 and an exception.
            int sum = 0;
            for (WorkoutExercise set : workout.getWorkoutExerciseList()) {
                assertTrue(set.getTarget() > 0);
                sum += set.getTarget();
            }
            assertEquals(workout.getName(),
                    (long) AppSpecificConstants.builtin_workouts_total_reps[names.indexOf(workout.getName())], sum);
        }
    }

    @Test
    public void laterLaunchOpensHomeWithItsTabs() throws Exception {
        AppTestSupport.seedWithGender("female");
        Activity first = Robolectric.buildActivity(AppFirstScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a gender stored, no dialog is showing after the delay and the first screen starts
        // Home.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // create() alone is enough for the toolbar title to read "Workouts", before start and
        // resume run.
        ActivityController<HomeActivity> opening = Robolectric.buildActivity(HomeActivity.class, next).create();
        assertEquals("Workouts", ((TextView) opening.get().findViewById(R.id.toolbar_title)).getText().toString());
        Activity home = opening.start().postCreate(null).resume().visible().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Five tabs, the fifth titled "Other Apps". The pager opens on page 1, and page 3 switches
        // the title to "Settings".
        assertEquals(5, tabs.getTabCount());
        assertEquals("Other Apps", tabs.getTabAt(4).getText());
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        AppTestSupport.idle();
        assertEquals("Settings", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // One launch so far, so the stored counter is 1.
        assertEquals(1, (int) storedSetting().getNumlaunch());
    }

    @Test
    public void relaunchOfTheSameBuildKeepsTheBuiltinWorkoutsAndTheRepsDone() throws Exception {
        AppTestSupport.seedWithGender("male");
        List<Workout> before = App.getDaoSession().getWorkoutDao().loadAll();
        WorkoutExercise set = before.get(0).getWorkoutExerciseList().get(0);
        // Three completed reps give the relaunch some progress that it must not erase.
        set.setCompleted(3);
        set.update();

        RuntimeEnvironment.getApplication().onCreate(); // the process starts again
        Robolectric.buildActivity(AppFirstScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Workout workout : before) {
            // Every workout id from before the restart still loads, so start-up did not delete and
            // reseed them.
            assertNotNull(App.getDaoSession().getWorkoutDao().load(workout.getId()));
        }
        assertEquals(3, (int) App.getDaoSession().getWorkoutExerciseDao().load(set.getId()).getCompleted());
    }

    @Test
    public void upgradeReassignsTheBuiltinClipsAndKeepsTheUsersOwnExercise() throws Exception {
        AppTestSupport.seedWithGender("male");
        Exercise own = new Exercise();
        own.setName("My Rows");
        own.setVideo_m("pullups_classic_m");
        App.getDaoSession().getExerciseDao().insert(own);
        Exercise first = App.getDaoSession().getExerciseDao().loadAll().get(0);
        first.setVideo_m("old_m");
        App.getDaoSession().getExerciseDao().update(first);
        // One below the reassignment version makes this start-up an upgrade across it.
        App.setting.setVersion_code(AppSpecificConstants.version_where_we_reassigned_videosids1 - 1);
        App.getDaoSession().getSettingDao().update(App.setting);

        RuntimeEnvironment.getApplication().onCreate(); // the upgraded build starts
        Robolectric.buildActivity(AppFirstScreenActivity.class).setup();
        // Drops cached entities so the clip names are read from the database.
        App.getDaoSession().clear();
        // The first built-in gets builtin_exercises[0][2] plus "_m". The user's exercise keeps
        // "pullups_classic_m" even though that is a built-in clip name.
        assertEquals(AppSpecificConstants.builtin_exercises[0][2] + "_m",
                App.getDaoSession().getExerciseDao().load(first.getId()).getVideo_m());
        assertEquals("pullups_classic_m", App.getDaoSession().getExerciseDao().load(own.getId()).getVideo_m());
    }

    /** Opens Home with the rule's counters set and its flags cleared. */
    private static Activity openHomeAfterLaunches(int launches) {
        // Three started workouts, both flags cleared and a last launch two days back (2 × 86400000
        // ms) leave the launch count as the only input that varies between calls.
        App.setting.setNumlaunch(launches);
        App.setting.setStartedworkouts(3);
        App.setting.setHasgonetorateapp(false);
        App.setting.setDontaskagain(false);
        App.setting.setLastimelaunched(new Date(System.currentTimeMillis() - 2 * 86400000L));
        App.getDaoSession().getSettingDao().update(App.setting);
        // Forgets earlier dialogs, so rateDialog sees only what this Home shows.
        ShadowDialog.reset();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The rate-app dialog when it shows, else null. */
    private static Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only when it is showing, has a middle button and carries the rate-app
        // title, so the gender dialog or a popup is not mistaken for it.
        boolean shown = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.middle) != null
                && "Please, Rate This App".equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return shown ? dialog : null;
    }

    @Test
    public void rateAppDialogShowsOnlyWhenItsRuleHolds() throws Exception {
        AppTestSupport.seedWithGender("male");
        // Two launches are too few and three are enough, with the other inputs as
        // openHomeAfterLaunches sets them.
        openHomeAfterLaunches(2);
        assertNull(rateDialog());
        openHomeAfterLaunches(3);
        assertTrue(rateDialog() != null);
    }

    @Test
    public void rateAppButtonsStoreTheirAnswers() throws Exception {
        AppTestSupport.seedWithGender("male");
        openHomeAfterLaunches(3);
        Dialog dialog = rateDialog();
        // The middle button closes the dialog without setting either flag, so the app may ask
        // again.
        dialog.findViewById(R.id.middle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(storedSetting().getDontaskagain() || storedSetting().getHasgonetorateapp());

        openHomeAfterLaunches(3);
        // Cancel stores dontaskagain. OK stores hasgonetorateapp and starts a view intent.
        rateDialog().findViewById(R.id.cancel).performClick();
        assertTrue(storedSetting().getDontaskagain());

        Activity home = openHomeAfterLaunches(3);
        rateDialog().findViewById(R.id.ok).performClick();
        assertTrue(storedSetting().getHasgonetorateapp());
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }
}
