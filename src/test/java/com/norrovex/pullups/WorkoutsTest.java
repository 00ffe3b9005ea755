/*
 * Drives the Workouts tab and the screens it leads to through real view clicks under Robolectric.
 * setUp seeds the built-in data with a gender, so Home opens straight away. The helpers chain the
 * way a user moves: openWorkoutsTab builds Home and finds its WorkoutsFragment, createWorkout adds
 * a workout through the dialog, openWorkout opens its sets screen, and openPicker, pick and
 * finishPicker add sets through the exercise picker. Robolectric does not launch started
 * activities, so each helper pops the intent the previous screen started and builds the next
 * screen from it; finishPicker delivers the picker's result by hand. Outcomes are checked both on
 * the list views and on rows read back from the DAOs.
 */
package com.norrovex.pullups;

import static com.norrovex.pullups.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.PerformWorkoutActivity;
import com.norrovex.pullups.activities.SelectExerciseActivity;
import com.norrovex.pullups.activities.SelectWorkoutActivity;
import com.norrovex.pullups.activities.ShareActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.activities.WorkoutExercisesActivity;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.fragments.WorkoutsFragment;
import com.norrovex.pullups.helpers.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Workouts tab, a workout's sets screen with its exercise picker and reminder, and the
 * saved-workout selection, driven through their views as a user does.
 */
@RunWith(ProvidersFirstRunner.class)
public class WorkoutsTest {

    /**
     * These three fields are replaced by every openWorkoutsTab call, so helpers always act on the
     * most recently built Home and its Workouts fragment.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private WorkoutsFragment workouts;
    /**
     * Taken after seeding from App's shared session, so rows created through the UI are visible
     * through them.
     */
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao setDao;

    @Before
    public void setUp() throws Exception {
        // A chosen gender lets Home open without the first-launch flow.
        AppTestSupport.seedWithGender("male");
        workoutDao = App.getDaoSession().getWorkoutDao();
        setDao = App.getDaoSession().getWorkoutExerciseDao();
    }

    @Test
    public void addCreatesACustomWorkoutAtTheTopAndInvalidNamesKeepTheDialog() throws Exception {
        openWorkoutsTab();
        ListView list = workouts.getView().findViewById(R.id.listview);
        // The 13 built-in workouts are listed before anything is added.
        assertEquals(13, list.getCount());

        workouts.getView().findViewById(R.id.add_bottom_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Workout", text(dialog.findViewById(R.id.headertitle)));
        // Too short, blank, too long and containing punctuation: each name keeps the dialog open
        // with the error shown, and none is stored.
        for (String bad : new String[] {"ab", "   ", "A name far too long now", "Pulls!"}) {
            ((TextView) dialog.findViewById(R.id.title)).setText(bad);
            dialog.findViewById(R.id.save).performClick();
            assertTrue(bad, dialog.isShowing());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_txv).getVisibility());
        }
        assertEquals(13, workoutDao.count());

        // The dialog still saves after the app was paused and resumed under it.
        homeController.pause().resume();
        ((TextView) dialog.findViewById(R.id.title)).setText("  My   Pulls ");
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(14, list.getCount());
        // The new custom workout is listed first, above the built-ins.
        Workout created = (Workout) list.getItemAtPosition(0);
        assertEquals("My Pulls", created.getName());
        assertEquals("My Pulls", workoutDao.load(created.getId()).getName());
        assertTrue(created.getCustom());

        // A fresh custom workout shows 0 reps, 0:00 rest, no repeat days and no lock.
        View row = row(list, 0);
        assertEquals("Custom", text(row.findViewById(R.id.intensity)));
        assertEquals("0", text(row.findViewById(R.id.target)));
        assertEquals("0:00", text(row.findViewById(R.id.breaklength)));
        assertEquals("Repeat: None", text(row.findViewById(R.id.repeatdays)));
        assertEquals(View.GONE, row.findViewById(R.id.lock).getVisibility());

        // Built-ins follow, the first six open, the rest locked while the app is unpaid.
        Workout builtin = (Workout) list.getItemAtPosition(1);
        assertFalse(builtin.getCustom());
        // The expected row values come from the built-in's sets: reps are summed, and rest is
        // summed in seconds and shown as m:ss, so 150 s shows as 2:30.
        int reps = 0;
        long rest = 0;
        for (WorkoutExercise set : builtin.getWorkoutExerciseList()) {
            reps += set.getTarget();
            rest += set.getBreaklength();
        }
        row = row(list, 1);
        assertEquals("" + reps, text(row.findViewById(R.id.target)));
        assertEquals(rest / 60 + ":" + String.format("%02d", rest % 60), text(row.findViewById(R.id.breaklength)));
        // Built-ins have no options button, and tapping one starts a screen carrying its id.
        assertEquals(View.GONE, row.findViewById(R.id.option).getVisibility());
        row.performClick();
        assertEquals(builtin.getId().longValue(),
                shadowOf(home).getNextStartedActivity().getLongExtra("workoutid", -1));

        // Position 13 is the seventh built-in, since position 0 is the custom workout. It is
        // locked while unpaid, so tapping it starts nothing and leaves the app locked.
        View locked = row(list, 13);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock).getVisibility());
        locked.performClick();
        AppTestSupport.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(App.setting.getUnlocked());
    }

    @Test
    public void optionsRenameShareAndDeleteACustomWorkout() throws Exception {
        Workout workout = createWorkout("Morning");
        // Sets of 5 and 7 reps with 60 and 90 s rest give 12 reps and 150 s, shown as 2:30. Repeat
        // days "2,6," are Calendar day numbers, shown as Mon, Fri.
        addSet(workout, 5, 60);
        addSet(workout, 7, 90);
        workout.setRepeatdays("2,6,");
        workout.update();
        // Drops the workout's cached set list so the two inserted sets are read.
        workout.resetWorkoutExerciseList();
        ListView list = workouts.getView().findViewById(R.id.listview);
        View row = row(list, 0);
        assertEquals("12", text(row.findViewById(R.id.target)));
        assertEquals("2:30", text(row.findViewById(R.id.breaklength)));
        assertEquals("Repeat: Mon, Fri", text(row.findViewById(R.id.repeatdays)));

        row.findViewById(R.id.option).performClick();
        choose("Change Name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Change Workout Name", text(dialog.findViewById(R.id.headertitle)));
        assertEquals("Morning", text(dialog.findViewById(R.id.title)));
        ((TextView) dialog.findViewById(R.id.title)).setText("Evening");
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        // Renaming stores the new name and also clears the repeat days to "".
        Workout stored = workoutDao.load(workout.getId());
        assertEquals("Evening", stored.getName());
        assertEquals("", stored.getRepeatdays());
        assertEquals("Evening", text(row(list, 0).findViewById(R.id.title)));

        row(list, 0).findViewById(R.id.option).performClick();
        choose("Share Workout");
        Dialog share = ShadowDialog.getLatestDialog();
        // Sharing to other apps starts ShareActivity with the workout id and "Other Apps" as the
        // app name.
        share.findViewById(R.id.share_other).performClick();
        Intent sharing = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sharing.getComponent().getClassName());
        assertEquals(workout.getId().longValue(), sharing.getLongExtra("workoutid", -1));
        assertEquals("Other Apps", sharing.getStringExtra("sharingappname"));

        row(list, 0).findViewById(R.id.option).performClick();
        choose("Delete Workout");
        // Deleting removes the workout and all its sets, and the list falls back to the 13
        // built-ins.
        assertNull(workoutDao.load(workout.getId()));
        assertEquals(0, setDao.queryBuilder()
                .where(WorkoutExerciseDao.Properties.Workoutid.eq(workout.getId())).count());
        assertEquals(13, list.getCount());
        assertFalse(((Workout) list.getItemAtPosition(0)).getCustom());
    }

    @Test
    public void addASetThroughThePickerAndEditItsRest() throws Exception {
        Workout workout = createWorkout("Ladder");
        WorkoutExercisesActivity sets = openWorkout(0);
        // The new workout is at position 0, and its sets screen starts empty.
        assertEquals(View.VISIBLE, sets.findViewById(R.id.empty_list_view).getVisibility());

        SelectExerciseActivity picker = openPicker(sets);
        Exercise exercise = pick(picker, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The set dialog defaults to 10 reps and 0:30 rest. Asking for 2 sets of 8 stores two
        // sets, each with 30 s rest.
        assertEquals(exercise.getName(), text(dialog.findViewById(R.id.title)));
        assertEquals("10", text(dialog.findViewById(R.id.reps)));
        assertEquals("0:30", text(dialog.findViewById(R.id.rest)));
        ((TextView) dialog.findViewById(R.id.sets)).setText("2");
        ((TextView) dialog.findViewById(R.id.reps)).setText("8");
        dialog.findViewById(R.id.save).performClick();
        finishPicker(sets, picker);

        ListView list = sets.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, sets.findViewById(R.id.empty_list_view).getVisibility());
        for (WorkoutExercise set : setsOf(workout)) {
            assertEquals(exercise.getId(), set.getExercise().getId());
            assertEquals(8, set.getTarget().intValue());
            assertEquals(30, set.getBreaklength().longValue());
        }

        // Edits only the second set: minutes 1 and seconds 5 give 65 s, shown as 1:05, and the
        // first set keeps 8 reps.
        row(list, 1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("8", text(edit.findViewById(R.id.reps)));
        ((TextView) edit.findViewById(R.id.reps)).setText("12");
        edit.findViewById(R.id.rest).performClick();
        Dialog rest = ShadowDialog.getLatestDialog();
        ((TextView) rest.findViewById(R.id.minutes)).setText("1");
        ((TextView) rest.findViewById(R.id.seconds)).setText("5");
        rest.findViewById(R.id.save).performClick();
        assertEquals("1:05", text(edit.findViewById(R.id.rest)));
        edit.findViewById(R.id.save).performClick();
        assertFalse(edit.isShowing());

        List<WorkoutExercise> stored = setsOf(workout);
        assertEquals(8, stored.get(0).getTarget().intValue());
        assertEquals(12, stored.get(1).getTarget().intValue());
        assertEquals(65, stored.get(1).getBreaklength().longValue());
        assertEquals("1:05", text(row(list, 1).findViewById(R.id.breaklength)));
    }

    @Test
    public void pickerRefusesEmptyFieldsZeroRepsAndAFourthSetWithoutTheUnlock() throws Exception {
        createWorkout("Limits");
        WorkoutExercisesActivity sets = openWorkout(0);
        SelectExerciseActivity picker = openPicker(sets);

        // Done with nothing picked only shows a toast and keeps the picker open.
        picker.findViewById(R.id.done_headerbutton).performClick();
        assertEquals("Please select at least one exercise to add", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        pick(picker, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.sets)).setText("");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Please fill out every fields", popupMessage());
        ((TextView) dialog.findViewById(R.id.sets)).setText("3");
        ((TextView) dialog.findViewById(R.id.reps)).setText("0");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Target needs to be greater than 0", popupMessage());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.reps)).setText("6");
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());

        // With 3 sets already chosen, picking another exercise shows the pro-only popup while
        // unpaid, so a fourth set needs the unlock.
        pick(picker, 1);
        assertEquals("PRO Version Only", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
        finishPicker(sets, picker);
        assertEquals(3, ((ListView) sets.findViewById(R.id.listview)).getCount());

        // The stored sets count too when the picker opens again.
        picker = openPicker(sets);
        // Reopened, the picker counts the 3 stored sets and refuses again.
        pick(picker, 1);
        assertEquals("PRO Version Only", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
    }

    @Test
    public void setOptionsMoveDescribeDeleteAndStart() throws Exception {
        Workout workout = createWorkout("Options");
        Exercise first = exercises().get(0);
        Exercise second = exercises().get(1);
        // Two sets with different exercises and targets, so the move can be told apart.
        addSet(workout, 4, 30, first);
        addSet(workout, 6, 45, second);
        WorkoutExercisesActivity sets = openWorkout(0);
        ListView list = sets.findViewById(R.id.listview);

        row(list, 1).findViewById(R.id.option).performClick();
        // Move Up on the second row puts it first, both in id order in storage and on the list.
        choose("Move Up");
        assertEquals(second.getId(), setsOf(workout).get(0).getExercise().getId());
        assertEquals(6, setsOf(workout).get(0).getTarget().intValue());
        assertEquals(second.getName(), text(row(list, 0).findViewById(R.id.title)));

        // A set added after the move is listed at once.
        SelectExerciseActivity picker = openPicker(sets);
        pick(picker, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        finishPicker(sets, picker);
        assertEquals(3, list.getCount());

        row(list, 0).findViewById(R.id.option).performClick();
        choose("View Description");
        // The description screen receives the exercise as a string extra that contains its name.
        Intent description = shadowOf(sets).getNextStartedActivity();
        assertEquals(ViewExerciseActivity.class.getName(), description.getComponent().getClassName());
        assertTrue(description.getStringExtra("exercise").contains(second.getName()));

        sets.findViewById(R.id.start2).performClick();
        // The start button starts the perform screen with the workout id and status "start".
        Intent start = shadowOf(sets).getNextStartedActivity();
        assertEquals(PerformWorkoutActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(workout.getId().longValue(), start.getLongExtra("workoutid", -1));
        assertEquals("start", start.getStringExtra("status"));

        // Deleting the first row three times empties the workout: the empty view shows and the
        // start button hides.
        for (int i = 0; i < 3; i++) {
            row(list, 0).findViewById(R.id.option).performClick();
            choose("Delete");
        }
        assertEquals(0, setsOf(workout).size());
        assertEquals(View.VISIBLE, sets.findViewById(R.id.empty_list_view).getVisibility());
        assertEquals(View.GONE, sets.findViewById(R.id.start2).getVisibility());
    }

    @Test
    public void reminderDaysAreStoredAndTheAlarmNotifiesOnThoseDays() throws Exception {
        Workout workout = createWorkout("Reminded");
        WorkoutExercisesActivity sets = openWorkout(0);
        sets.findViewById(R.id.reminder).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        ((CheckBox) reminder.findViewById(R.id.checkbox_mon)).setChecked(true);
        ((CheckBox) reminder.findViewById(R.id.checkbox_fri)).setChecked(true);
        reminder.findViewById(R.id.save).performClick();
        assertFalse(reminder.isShowing());
        // Mon and Fri are stored as "2,6," both on the workout and in the settings row's alarms,
        // and a daily repeating alarm aimed at AlarmReceiver is scheduled.
        assertEquals("2,6,", workoutDao.load(workout.getId()).getRepeatdays());
        assertEquals("2,6,", App.getDaoSession().getSettingDao().load(1L).getAlarms());

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm notifies only on a reminder day, so the expected count depends on the
        // weekday the test runs.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        alarms.fireAlarm(alarm);
        AppTestSupport.idle();
        assertEquals(today == Calendar.MONDAY || today == Calendar.FRIDAY ? 1 : 0,
                shadowOf(notifications).size());

        // The boxes open from the stored days; adding today's box makes today a reminder day.
        sets = openWorkout(0);
        sets.findViewById(R.id.reminder).performClick();
        reminder = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) reminder.findViewById(R.id.checkbox_mon)).isChecked());
        assertTrue(((CheckBox) reminder.findViewById(R.id.checkbox_fri)).isChecked());
        assertFalse(((CheckBox) reminder.findViewById(R.id.checkbox_wed)).isChecked());
        // Indexed by Calendar's DAY_OF_WEEK, Sunday 1 to Saturday 7, so boxes[today] is today's
        // box and slot 0 is unused.
        int[] boxes = {0, R.id.checkbox_sun, R.id.checkbox_mon, R.id.checkbox_tue, R.id.checkbox_wed,
                R.id.checkbox_thu, R.id.checkbox_fri, R.id.checkbox_sat};
        ((CheckBox) reminder.findViewById(boxes[today])).setChecked(true);
        reminder.findViewById(R.id.save).performClick();
        // With today checked, firing the alarm always gives exactly one notification carrying the
        // workout text.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppTestSupport.idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("It's time for your workout!",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void bootSetsTheReminderAlarmAgainOnlyWhenDaysAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // With no stored alarm days, the boot broadcast schedules nothing. Once "2,6," is stored,
        // the same broadcast sets the daily alarm for AlarmReceiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        assertNull(alarms.peekNextScheduledAlarm());

        App.setting.setAlarms("2,6,");
        App.getDaoSession().getSettingDao().update(App.setting);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void selectWorkoutCopiesThePickedWorkoutsWithTheirSetsOntoTheDate() throws Exception {
        // Three custom, unlocked workouts with 2, 1 and 1 sets: each vararg target becomes one
        // set.
        Workout a = savedWorkout("Alpha", 5, 8);
        savedWorkout("Beta", 3);
        Workout c = savedWorkout("Gamma", 9);
        // A fixed timestamp is passed as "currentdate" and must come back as each copy's date.
        Date date = new Date(1700000000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWorkoutActivity.class);
        intent.putExtra("currentdate", date.getTime());
        SelectWorkoutActivity select = Robolectric.buildActivity(SelectWorkoutActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.listview);
        assertEquals(3, list.getCount());

        select.findViewById(R.id.done_headerbutton).performClick();
        assertEquals("Please select at least one workout to add", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // Tapping a row selects it, marked by a ColorDrawable background, and tapping again clears
        // it. Rows 0 and 2 end selected.
        View first = row(list, 0);
        first.performClick();
        assertTrue(first.getBackground() instanceof ColorDrawable);
        first.performClick();
        assertFalse(first.getBackground() instanceof ColorDrawable);
        row(list, 0).performClick();
        row(list, 2).performClick();
        select.findViewById(R.id.done_headerbutton).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Copies are found by a non-null customworkoutid, which points to their source. Ordered by
        // id, they must be the copies of Alpha and then Gamma.
        List<Workout> copies = workoutDao.queryBuilder()
                .where(WorkoutDao.Properties.Customworkoutid.isNotNull())
                .orderAsc(WorkoutDao.Properties.Id).list();
        assertEquals(2, copies.size());
        Workout[] sources = {a, c};
        for (int i = 0; i < 2; i++) {
            Workout copy = copies.get(i);
            assertEquals(sources[i].getId(), copy.getCustomworkoutid());
            assertEquals(sources[i].getName(), copy.getName());
            // A copy is not custom, carries the chosen date and repeats each source set's target
            // and exercise in order.
            assertFalse(copy.getCustom());
            assertEquals(date, copy.getDate());
            List<WorkoutExercise> copied = copy.getWorkoutExerciseList();
            List<WorkoutExercise> original = sources[i].getWorkoutExerciseList();
            assertEquals(original.size(), copied.size());
            for (int s = 0; s < copied.size(); s++) {
                assertEquals(original.get(s).getTarget(), copied.get(s).getTarget());
                assertEquals(original.get(s).getExerciseid(), copied.get(s).getExerciseid());
            }
        }

        // The picked workout still opens its sets from Home while the app is unpaid.
        openWorkoutsTab();
        ListView workoutsList = workouts.getView().findViewById(R.id.listview);
        // Custom workouts are listed newest first, so Alpha, inserted first of three, is at
        // position 2, and its row still opens its sets screen.
        assertEquals(a, workoutsList.getItemAtPosition(2));
        row(workoutsList, 2).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkoutExercisesActivity.class.getName(), opened.getComponent().getClassName());
    }

    private void openWorkoutsTab() {
        // Builds a new Home on every call and finds the WorkoutsFragment among its fragments; the
        // fragment is used directly, with no tab selection.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        AppTestSupport.idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkoutsFragment) {
                workouts = (WorkoutsFragment) fragment;
            }
        }
    }

    /** Home, the Workouts tab, Add, a name and Save: the new workout heads the list. */
    private Workout createWorkout(String name) {
        openWorkoutsTab();
        workouts.getView().findViewById(R.id.add_bottom_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.title)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        // Relies on the new workout heading the list, as the add test checks.
        return (Workout) ((ListView) workouts.getView().findViewById(R.id.listview)).getItemAtPosition(0);
    }

    /** Taps the row at the position of the Workouts tab and opens the screen it asks for. */
    private WorkoutExercisesActivity openWorkout(int position) {
        row((ListView) workouts.getView().findViewById(R.id.listview), position).performClick();
        // Pops the intent Home started and builds the sets screen from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(WorkoutExercisesActivity.class, intent).setup().get();
    }

    private SelectExerciseActivity openPicker(WorkoutExercisesActivity sets) {
        sets.findViewById(R.id.add_headerbutton).performClick();
        Intent intent = shadowOf(sets).getNextStartedActivity();
        // The picker is started with action "addexercisetoworkout". Idling lets its grid fill
        // before anything is tapped.
        assertEquals("addexercisetoworkout", intent.getStringExtra("action"));
        SelectExerciseActivity picker = Robolectric.buildActivity(SelectExerciseActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return picker;
    }

    /** Taps the exercise square at the index of the picker's two-column grid. */
    private Exercise pick(SelectExerciseActivity picker, int index) {
        ListView grid = picker.findViewById(R.id.listview);
        // The grid shows two exercises per list row, so index 3 is row 1, child 1. The returned
        // Exercise assumes the grid follows id order, like exercises().
        ViewGroup row = (ViewGroup) row(grid, index / 2);
        row.getChildAt(index % 2).performClick();
        return exercises().get(index);
    }

    /** Done in the picker, and its result handed back to the sets screen. */
    private void finishPicker(WorkoutExercisesActivity sets, SelectExerciseActivity picker) {
        // The request is peeked rather than popped before Done, so receiveResult can match it. The
        // picker's result intent then goes to the sets screen.
        Intent request = shadowOf(sets).peekNextStartedActivityForResult().intent;
        picker.findViewById(R.id.done_headerbutton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(sets).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void choose(String option) {
        // The options dialog lists plain strings, and the matching one is clicked by position. A
        // missing option fails the test.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        ListAdapter adapter = options.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (option.equals(adapter.getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private void addSet(Workout workout, int target, long rest) {
        addSet(workout, target, rest, exercises().get(0));
    }

    /**
     * Inserts a set directly with zero progress and a "00:00:00" duration, without going through
     * the picker.
     */
    private void addSet(Workout workout, int target, long rest, Exercise exercise) {
        WorkoutExercise set = new WorkoutExercise();
        set.setWorkoutid(workout.getId());
        set.setExercise(exercise);
        set.setTarget(target);
        set.setBreaklength(rest);
        set.setCompleted(0);
        set.setChronotimeelapsed(0L);
        set.setDuration("00:00:00");
        setDao.insert(set);
    }

    /**
     * Inserts an unlocked custom workout directly; each target becomes a set with 30 s rest on the
     * first exercise.
     */
    private Workout savedWorkout(String name, int... targets) {
        Workout workout = new Workout();
        workout.setName(name);
        workout.setCustom(true);
        workout.setFromchallenge(false);
        workout.setUnlocked(true);
        workout.setIntensity("Custom");
        workoutDao.insert(workout);
        for (int target : targets) {
            addSet(workout, target, 30);
        }
        return workout;
    }

    private static List<Exercise> exercises() {
        // Exercises in id order, the order pick() assumes for the grid.
        return App.getDaoSession().getExerciseDao().queryBuilder().orderAsc(ExerciseDao.Properties.Id).list();
    }

    private List<WorkoutExercise> setsOf(Workout workout) {
        // A workout's sets in id order, queried from the database rather than taken from the
        // workout's cached list.
        return setDao.queryBuilder().where(WorkoutExerciseDao.Properties.Workoutid.eq(workout.getId()))
                .orderAsc(WorkoutExerciseDao.Properties.Id).list();
    }

    private static String popupMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.message));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
