/*
 * Robolectric tests of the challenge feature, each starting from a fresh first launch answered
 * Male. They reach screens as a user would: they click views, build each activity from the intent
 * it fired, and feed results such as the exercise picker's back with receiveResult. They wait on
 * the looper while workouts are written in the background. They then read the stored Challenge,
 * Workout and WorkoutExercise rows through the DAOs to check what generation and progress
 * produced.
 */
package com.norrovex.pullups;

import static com.norrovex.pullups.AppTestSupport.row;
import static com.norrovex.pullups.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.norrovex.pullups.activities.ChallengeActivity;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.PerformWorkoutActivity;
import com.norrovex.pullups.activities.SelectExerciseActivity;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.fragments.ChallengesFragment;
import com.norrovex.pullups.helpers.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Challenges tab and ChallengeActivity as a user reaches them: the list and its lock rule, the
 * max-reps quiz, the generation of one workout per day, browsing, starting and re-creating.
 */
@RunWith(ProvidersFirstRunner.class)
public class ChallengesTest {

    @Before
    public void seed() throws Exception {
        // The Home intent fired by the seed is consumed and not opened; each test builds its own
        // screens.
        AppTestSupport.seedWithGender("male");
    }

    @Test
    public void listShowsChallengesAndLockedOneAsksToBuy() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(0).select();
        // Tab 0 holds the Challenges list, and idling lets its fragment fill it.
        AppTestSupport.idle();
        ListView list = challengesList(home);
        // All eight seeded challenges are listed. The first has no lock and, not yet started,
        // shows no progress.
        assertEquals(8, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("REACH 5 (15 DAYS)", text(first, R.id.name));
        assertEquals("Beginner", text(first, R.id.intensity));
        assertEquals(View.GONE, first.findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.progressStats).getVisibility());
        assertEquals("25-A-DAY (1 YEAR)", text(row(list, 4), R.id.name));
        View locked = row(list, 2);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock).getVisibility());

        // A locked row opens no screen and does not unlock the app.
        locked.performClick();
        AppTestSupport.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(App.setting.getUnlocked());

        row(list, 1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), started.getComponent().getClassName());
        // The second row opens challenge id 2.
        assertEquals(2L, started.getLongExtra("challengeid", -1));
    }

    @Test
    public void quizRefusesEmptyZeroAndTooHighEntries() {
        ChallengeActivity activity = openChallenge(2);
        // Challenge 2 has not been started, so its quiz is shown. Each refused entry shows a
        // dialog and starts nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maxreps_quiz).getVisibility());
        assertTrue(quizError(activity, "").contains("Please enter your max reps"));
        assertTrue(quizError(activity, "0").contains("greater than 0"));
        // The upper bound is exclusive, so 10 is refused here.
        assertTrue(quizError(activity, "10").contains("less than 10"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void validEntryGeneratesOneWorkoutPerDayAndStartsToday() throws Exception {
        // Challenge 5 is 25-A-DAY (1 YEAR), hence 365 days of 25 reps each.
        ChallengeActivity activity = openChallenge(5);
        ((EditText) activity.findViewById(R.id.maxreps_et)).setText("3");
        activity.findViewById(R.id.maxreps_save_btn).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectExerciseActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("selectchallengeexercises", select.getStringExtra("action"));

        Activity picker = Robolectric.buildActivity(SelectExerciseActivity.class, select).setup().get();
        ListView grid = (ListView) picker.findViewById(R.id.listview);
        ViewGroup firstRow = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        // The picker's first row holds two exercises side by side. Clicking both and then Done
        // returns ids [1, 2].
        firstRow.getChildAt(0).performClick();
        firstRow.getChildAt(1).performClick();
        picker.findViewById(R.id.done_headerbutton).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("[1, 2]", result.getStringExtra("exercisesids"));

        // Feeding the picker's result back starts generation in the background. The wait needs all
        // 365 rows and the loading shield gone.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, result);
        AppTestSupport.waitFor(() -> challengeWorkouts(5).size() == 365
                && activity.findViewById(R.id.loading_shield).getVisibility() == View.GONE);
        assertEquals("100%", text(activity, R.id.loadingProgressText));
        assertEquals("Day 1 of 365 (Today)", text(activity, R.id.currentdate_txv));
        // Every day's sets add up to 25 reps, each set with a break length of 90.
        for (Workout workout : challengeWorkouts(5)) {
            int total = 0;
            for (WorkoutExercise set : workout.getWorkoutExerciseList()) {
                total += set.getTarget();
                assertEquals(90L, (long) set.getBreaklength());
            }
            assertEquals(25, total);
        }

        // Starting today's workout marks the challenge started, with its current date as
        // Helper.getDateWithZeroTime gives today.
        activity.findViewById(R.id.start1).performClick();
        Intent perform = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerformWorkoutActivity.class.getName(), perform.getComponent().getClassName());
        assertEquals((long) challengeWorkouts(5).get(0).getId(), perform.getLongExtra("workoutid", -1));
        Challenge challenge = App.getDaoSession().getChallengeDao().load(5L);
        assertTrue(challenge.getStarted());
        assertEquals(Helper.getDateWithZeroTime(new Date()), challenge.getCurrentdate());
    }

    @Test
    public void progressiveChallengeGrowsItsFirstSetToOneSetOfTheTargetOnTheLastDay() throws Exception {
        // Challenge 2 lasts 30 days, here with max 3 and exercise 6. Day 1 splits 10 reps as 2, 2,
        // 2, 4. By day 29 the first set holds 9 of the 10, and on day 30 all 10 are one set. The
        // break grows with it, from 125 on day 1 to 180 on the last day.
        generate(openChallenge(2), "3", "[6]", 30);
        List<Workout> days = challengeWorkouts(2);
        assertEquals("[2, 2, 2, 4]", targets(days.get(0)));
        assertEquals("[9, 1]", targets(days.get(28)));
        assertEquals("[10]", targets(days.get(29)));
        assertEquals(125L, (long) days.get(0).getWorkoutExerciseList().get(0).getBreaklength());
        assertEquals(180L, (long) days.get(29).getWorkoutExerciseList().get(0).getBreaklength());
    }

    @Test
    public void everyDayOfReach5HasSetsAboveZeroThatAddUpToItsTarget() throws Exception {
        // Reach 5 with max 4 over 15 days. Every day totals 5 reps and no set is empty, so the
        // split never leaves a zero set.
        generate(openChallenge(1), "4", "[1]", 15);
        for (Workout day : challengeWorkouts(1)) {
            int total = 0;
            for (WorkoutExercise set : day.getWorkoutExerciseList()) {
                assertTrue(targets(day), set.getTarget() > 0);
                total += set.getTarget();
            }
            assertEquals(targets(day), 5, total);
        }
    }

    @Test
    public void daysCanBeBrowsedStartedOnAnotherDayAndRecreated() throws Exception {
        ChallengeActivity activity = openChallenge(1);
        generate(activity, "3", "[1]", 15);
        View previous = activity.findViewById(R.id.previousday_btn);
        View next = activity.findViewById(R.id.nextday_btn);
        ListView sets = (ListView) activity.findViewById(R.id.listview);
        // Day 1 hides Previous. Each Next moves one day and reloads the sets list for it.
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        assertEquals("Day 2 of 15", text(activity, R.id.currentdate_txv));
        assertEquals(challengeWorkouts(1).get(1).getWorkoutExerciseList().size(), sets.getAdapter().getCount());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // Thirteen more clicks go from day 2 to day 15, where Next is hidden.
        for (int day = 3; day <= 15; day++) {
            next.performClick();
        }
        assertEquals("Day 15 of 15", text(activity, R.id.currentdate_txv));
        assertEquals(View.GONE, next.getVisibility());

        // Starting a day other than the current one first asks to change the challenge day. OK
        // moves the challenge to day 15 and starts that day's workout.
        activity.findViewById(R.id.start2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog changeDay = ShadowDialog.getLatestDialog();
        assertEquals("The Challenge day will be changed", text(changeDay.getWindow().getDecorView(), R.id.message));
        changeDay.findViewById(R.id.ok).performClick();
        assertEquals(15, (int) App.getDaoSession().getChallengeDao().load(1L).getDaynumber());
        assertEquals((long) challengeWorkouts(1).get(14).getId(),
                shadowOf(activity).getNextStartedActivity().getLongExtra("workoutid", -1));

        // Once confirmed, restarting deletes the challenge's workouts and sets in the background,
        // resets it to day 1, not started, and shows the quiz again. A second generation then
        // starts over at Day 1 (Today).
        activity.findViewById(R.id.restartBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(() -> challengeWorkouts(1).isEmpty()
                && activity.findViewById(R.id.maxreps_quiz).getVisibility() == View.VISIBLE);
        assertEquals(0, App.getDaoSession().getWorkoutExerciseDao().queryBuilder()
                .where(WorkoutExerciseDao.Properties.Challengeid.eq(1L)).count());
        Challenge challenge = App.getDaoSession().getChallengeDao().load(1L);
        assertEquals(1, (int) challenge.getDaynumber());
        assertFalse(challenge.getStarted());
        generate(activity, "3", "[1]", 15);
        assertEquals("Day 1 of 15 (Today)", text(activity, R.id.currentdate_txv));
    }

    @Test
    public void completingTheDaysWorkoutMovesTheChallengeToTheNextDay() throws Exception {
        ChallengeActivity activity = openChallenge(1);
        generate(activity, "3", "[1]", 15);
        activity.findViewById(R.id.start1).performClick();
        Intent perform = shadowOf(activity).getNextStartedActivity();
        // Clips of 100 ms keep every rep short.
        AppTestSupport.clipsLast(AppSpecificConstants.builtin_exercises_ids_m, 100);
        Workout day1 = challengeWorkouts(1).get(0);
        WorkoutExercise firstSet = day1.getWorkoutExerciseList().get(0);
        // The first set is completed before opening, so the screen starts on the second.
        firstSet.setCompleted(firstSet.getTarget());
        firstSet.update();
        PerformWorkoutActivity workout = Robolectric.buildActivity(PerformWorkoutActivity.class, perform).setup().get();
        // The day opens on its first unfinished set.
        assertEquals("0/" + day1.getWorkoutExerciseList().get(1).getTarget(), text(workout, R.id.current_stats));
        workout.findViewById(R.id.start).performClick();
        VideoView video = (VideoView) workout.findViewById(R.id.videoview);
        // Each round advances looper time by 7 s and then fires the video's completion listener by
        // hand, which counts as a clip ending. 40 rounds bound the loop.
        for (int i = 0; i < 40 && !workoutDone(day1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // A rep counts only half a clip after the last one, by the wall clock.
            Thread.sleep(60);
            MediaPlayer.OnCompletionListener loop = shadowOf(video).getOnCompletionListener();
            if (loop != null) {
                loop.onCompletion(null);
            }
        }
        assertTrue(workoutDone(day1));
        // Finishing day 1 moves the challenge to day 2, and Home then shows that progress with one
        // day completed.
        assertEquals(2, (int) App.getDaoSession().getChallengeDao().load(1L).getDaynumber());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View first = row(challengesList(home), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.progressStats).getVisibility());
        assertEquals("Day 2 of 15", text(first, R.id.progressText));
        assertEquals(1, (int) App.getDaoSession().getChallengeDao().load(1L).getDayscompleted());
    }

    private static boolean workoutDone(Workout workout) {
        // Reads the stored completed flag through the DAO.
        return App.getDaoSession().getWorkoutDao().load(workout.getId()).getCompleted();
    }

    /** Answers the quiz, hands back the exercises the picker would, and waits for every day. */
    private static void generate(ChallengeActivity activity, String maxreps, String exercisesids, int length)
            throws Exception {
        ((EditText) activity.findViewById(R.id.maxreps_et)).setText(maxreps);
        activity.findViewById(R.id.maxreps_save_btn).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        // Instead of opening the picker, a result intent carrying the ids string is fed back
        // directly.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("exercisesids", exercisesids));
        // The id comes from the activity's own intent, so the wait counts that challenge's
        // workouts.
        long id = activity.getIntent().getLongExtra("challengeid", -1);
        AppTestSupport.waitFor(() -> challengeWorkouts(id).size() == length
                && activity.findViewById(R.id.loading_shield).getVisibility() == View.GONE);
        assertEquals("100%", text(activity, R.id.loadingProgressText));
    }

    private static String targets(Workout workout) {
        List<Integer> targets = new ArrayList<>();
        for (WorkoutExercise set : workout.getWorkoutExerciseList()) {
            targets.add(set.getTarget());
        }
        // E.g. "[2, 2, 2, 4]", the form the assertions compare with.
        return targets.toString();
    }

    private ChallengeActivity openChallenge(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeActivity.class);
        intent.putExtra("challengeid", id);
        return Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
    }

    private static String quizError(Activity activity, String entry) {
        ((EditText) activity.findViewById(R.id.maxreps_et)).setText(entry);
        activity.findViewById(R.id.maxreps_save_btn).performClick();
        // getLatestDialog returns the refusal just shown. It is dismissed so the next entry is
        // tested alone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = text(dialog.getWindow().getDecorView(), R.id.message);
        dialog.dismiss();
        return message;
    }

    private static List<Workout> challengeWorkouts(long challengeid) {
        // Ordered by challenge day, so index 0 is day 1 and index 14 is day 15.
        return App.getDaoSession().getWorkoutDao().queryBuilder()
                .where(WorkoutDao.Properties.Challengeid.eq(challengeid))
                .orderAsc(WorkoutDao.Properties.Challengedaynumber).list();
    }

    private static ListView challengesList(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChallengesFragment) {
                return (ListView) fragment.getView().findViewById(R.id.listview1);
            }
        }
        // Reached when Home has not created the Challenges fragment.
        throw new AssertionError("no challenges tab");
    }
}
