/*
 * Drives the Home screen's Exercises tab and the exercise screen it opens under Robolectric. The
 * tests check the grid's contents, search, favourites, creating, editing and deleting custom
 * exercises, and adding one to a workout. Each test seeds the store through AppTestSupport, opens
 * Home on tab 2, then reads the grid by asking its adapter for row views directly, two squares to
 * a row. NotesTest reuses the static helpers after the tests, so openExercisesTab, grid and square
 * must keep agreeing on tab index 2 and on the two-column layout. Assertions read the database
 * through the app's DaoSession and refresh entities so that cached copies do not hide changes.
 */
package com.norrovex.pullups;

import static com.norrovex.pullups.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.activities.WorkoutExercisesActivity;
import com.norrovex.pullups.adapters.FragmentViewPagerAdapter;
import com.norrovex.pullups.customviews.ExerciseGridSquare;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutExercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Exercises tab of Home (ExercisesFragment with ExerciseGridAdapter) and ViewExerciseActivity
 * reached from it.
 */
@RunWith(ProvidersFirstRunner.class)
public class ExercisesTest {

    /**
     * The six seeded exercises in the order the grid shows them, which is alphabetical. Tests
     * compare whole name lists against this list.
     */
    static final List<String> BUILT_INS = Arrays.asList("Classic Pullups", "Low-Bar Pullups", "Narrow Pullups",
            "Raised-Legs Pullups", "Reverse Pullups", "Wide Pullups");

    @Test
    public void gridShowsStillsByGenderSearchesByNameAndStoresFavourite() throws Exception {
        AppTestSupport.seedWithGender("female");
        Bitmap still = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // Registers a 7 by 5 bitmap as the female classic clip's frame at time 2000000. The
        // identity check below passes only if the grid asked the retriever for that clip, the one
        // matching the seeded gender.
        ShadowMediaMetadataRetriever.addFrame(App.context, clipUri("pullups_classic_f"), 2000000, still);
        Activity home = openExercisesTab();
        ListView grid = grid(home);

        assertEquals(BUILT_INS, gridNames(grid));
        // Six exercises at two per row make three rows once the footer rows are taken off the
        // adapter count.
        assertEquals(3, grid.getAdapter().getCount() - grid.getFooterViewsCount());
        assertTrue(still.sameAs(((BitmapDrawable) square(grid, 0).imageview.getDrawable()).getBitmap()));

        home.findViewById(R.id.searchbutton).performClick();
        SearchView searchView = home.findViewById(R.id.searchView);
        // Each setQuery filters the grid at once without submitting; "rr" occurs only inside
        // Narrow, and "zz" in no name.
        searchView.setQuery("rr", false);
        assertEquals(Arrays.asList("Narrow Pullups"), gridNames(grid));
        searchView.setQuery("zz", false);
        assertEquals(Arrays.asList(), gridNames(grid));
        // On a SearchView's close button the first click clears the query and the second closes
        // the field, so both clicks are needed before all six names come back.
        View close = searchView.findViewById(R.id.search_close_btn);
        close.performClick();
        close.performClick();
        assertEquals(BUILT_INS, gridNames(grid));

        // Index 2 is Narrow Pullups, left slot of row 1. One tap stores the favourite flag and a
        // second clears it; each state is read back fresh from the database.
        square(grid, 2).favorite.performClick();
        assertTrue(exercise("Narrow Pullups").getFavorite());
        square(grid, 2).favorite.performClick();
        assertFalse(exercise("Narrow Pullups").getFavorite());
    }

    @Test
    public void addButtonCreatesExerciseThatOptionsEditAndDelete() throws Exception {
        AppTestSupport.seedWithGender("male");
        Activity home = openExercisesTab();
        ListView grid = grid(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchbutton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_headerbutton).getVisibility());

        home.findViewById(R.id.add_headerbutton).performClick();
        // Robolectric records started activities without launching them, so the exercise screen is
        // built by hand from the captured intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        ViewExerciseActivity screen = Robolectric.buildActivity(ViewExerciseActivity.class, started).setup().get();
        assertEquals("New Exercise", text(screen, R.id.toolbar_title));
        ((EditText) screen.findViewById(R.id.exercise_name)).setText("ab");
        // A two-letter name is refused: the screen stays open and a dialog's message starts with
        // Invalid Exercise Name.
        screen.findViewById(R.id.done_headerbutton).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.message).startsWith("Invalid Exercise Name"));
        ((EditText) screen.findViewById(R.id.exercise_name)).setText("Towel Hang");
        ((EditText) screen.findViewById(R.id.exercise_description)).setText("Hang from two towels");
        screen.findViewById(R.id.done_headerbutton).performClick();
        // Handing the screen's result back to Home is what makes the grid reload. The new custom
        // exercise is then listed first, ahead of the built-ins.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        assertEquals("Towel Hang", gridNames(grid).get(0));
        assertEquals("Hang from two towels", exercise("Towel Hang").getDescription());
        assertFalse(exercise("Towel Hang").getBuiltin());

        square(grid, 0).option.performClick();
        // A custom exercise's options dialog offers Edit and Delete after the three entries every
        // exercise gets.
        assertEquals(Arrays.asList("Add To Workout", "Add A Note", "View Notes", "Edit", "Delete"), optionLabels());
        pickOption("Edit");
        started = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(ViewExerciseActivity.class, started).setup().get();
        assertEquals("Edit Exercise", text(screen, R.id.toolbar_title));
        assertEquals("Towel Hang", text(screen, R.id.exercise_name));
        ((EditText) screen.findViewById(R.id.exercise_name)).setText("Towel Rows");
        screen.findViewById(R.id.done_headerbutton).performClick();
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("Towel Rows", gridNames(grid).get(0));
        // Only the name was changed, so the description set at creation must survive the edit.
        assertEquals("Hang from two towels", exercise("Towel Rows").getDescription());

        // Deleted while a workout holds it: the workout's sets screen still opens, on a later
        // launch too (a fresh session).
        Workout workout = customWorkout();
        // A stored set pointing at the custom exercise, so the delete below happens while a
        // workout still uses it.
        WorkoutExercise set = new WorkoutExercise();
        set.setWorkoutid(workout.getId());
        set.setExercise(exercise("Towel Rows"));
        set.setTarget(5);
        set.setBreaklength(30L);
        App.getDaoSession().getWorkoutExerciseDao().insert(set);
        square(grid, 0).option.performClick();
        pickOption("Delete");
        assertEquals(BUILT_INS, gridNames(grid));
        // The deleted exercise leaves both the grid and the table, which is back to the six
        // built-ins.
        assertEquals(6, App.getDaoSession().getExerciseDao().count());
        // Clearing the session drops every cached entity, so the workout screen loads from the
        // database as a fresh launch would. It must open and list no sets.
        App.getDaoSession().clear();
        Intent open = new Intent(home, WorkoutExercisesActivity.class).putExtra("workoutid", workout.getId());
        Activity sets = Robolectric.buildActivity(WorkoutExercisesActivity.class, open).setup().get();
        assertEquals(0, ((ListView) sets.findViewById(R.id.listview)).getCount());

        // a built-in one offers neither Edit nor Delete, and a tap shows it read-only
        square(grid, 1).option.performClick();
        assertEquals(Arrays.asList("Add To Workout", "Add A Note", "View Notes"), optionLabels());
        ShadowDialog.getLatestDialog().dismiss();
        // With the custom exercise gone, index 1 is Low-Bar Pullups. Its screen shows the name as
        // title, disables the name field and hides Done.
        square(grid, 1).performClick();
        screen = Robolectric.buildActivity(ViewExerciseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Low-Bar Pullups", text(screen, R.id.toolbar_title));
        assertFalse(screen.findViewById(R.id.exercise_name).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.done_headerbutton).getVisibility());

        // Search and Add serve the Exercises tab only.
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The page change takes effect through the main looper, so it is idled before the header
        // buttons are read.
        AppTestSupport.idle();
        assertEquals(View.GONE, home.findViewById(R.id.searchbutton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.add_headerbutton).getVisibility());
    }

    @Test
    public void optionsAddTheExerciseToACustomWorkout() throws Exception {
        AppTestSupport.seedWithGender("male");
        Activity home = openExercisesTab();
        ListView grid = grid(home);
        // Index 5 is Wide Pullups, the right slot of row 2. With no custom workout stored, Add To
        // Workout only shows a toast.
        square(grid, 5).option.performClick();
        pickOption("Add To Workout");
        assertEquals("No workout. You need to first create a workout.", ShadowToast.getTextOfLatestToast());

        Workout workout = customWorkout();
        square(grid, 5).option.performClick();
        pickOption("Add To Workout");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).performItemClick(null, 0, 0);
        Dialog sets = ShadowDialog.getLatestDialog();
        assertEquals("Wide Pullups", text(sets, R.id.title));
        ((EditText) sets.findViewById(R.id.sets)).setText("2");
        ((EditText) sets.findViewById(R.id.reps)).setText("7");
        // Two sets of 7 reps are stored as two WorkoutExercise rows; the second row is checked for
        // its exercise and its target.
        sets.findViewById(R.id.save).performClick();

        // The workout's exercise list is cached on the entity after its first read, so it is reset
        // to load the rows just saved.
        workout.resetWorkoutExerciseList();
        List<WorkoutExercise> added = workout.getWorkoutExerciseList();
        assertEquals(2, added.size());
        assertEquals("Wide Pullups", added.get(1).getExercise().getName());
        assertEquals(7, (int) added.get(1).getTarget());
    }

    /** A stored custom workout named "Towels", as the Workouts tab's Add makes one. */
    private static Workout customWorkout() {
        Workout workout = new Workout();
        workout.setName("Towels");
        workout.setCustom(true);
        workout.setFromchallenge(false);
        // Stored through the DAO, which gives the entity the id the tests later pass as workoutid.
        App.getDaoSession().getWorkoutDao().insert(workout);
        return workout;
    }

    // --- shared with NotesTest ------------------------------------------------------------

    /** Home with its Exercises tab selected, as a user's tap on the tab does. */
    static Activity openExercisesTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the tab change and the fragment's view creation run before grid() reads the
        // view.
        AppTestSupport.idle();
        return home;
    }

    static ListView grid(Activity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Position 2 in the pager adapter's fragment list is the Exercises tab, the same index
        // openExercisesTab selects.
        return ((FragmentViewPagerAdapter) pager.getAdapter()).fragmentsList.get(2).getView().findViewById(R.id.listview);
    }

    /** The square of the exercise at this data index, drawn by the grid's adapter. */
    static ExerciseGridSquare square(ListView grid, int index) {
        // Each adapter row holds two squares, so data index n lies in row n / 2 at child n % 2.
        // For index 5 that is row 2, child 1.
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(index / 2, null, grid);
        return (ExerciseGridSquare) row.getChildAt(index % 2);
    }

    static List<String> gridNames(ListView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // Footer rows are left out and squares that are not visible are skipped. A row holding one
        // exercise therefore yields one name, and an empty search yields none.
        for (int row = 0; row < adapter.getCount() - grid.getFooterViewsCount(); row++) {
            ViewGroup view = (ViewGroup) adapter.getView(row, null, grid);
            for (int i = 0; i < view.getChildCount(); i++) {
                ExerciseGridSquare square = (ExerciseGridSquare) view.getChildAt(i);
                if (square.getVisibility() == View.VISIBLE) {
                    names.add(square.name.getText().toString());
                }
            }
        }
        return names;
    }

    static List<String> optionLabels() {
        // Reads the labels from the list in the latest dialog, so this must run while the options
        // dialog is the one most recently shown.
        ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add((String) adapter.getItem(i));
        }
        return labels;
    }

    static void pickOption(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The item is clicked at its label's position, so callers do not depend on the dialog's
        // order. The check afterwards requires any pick to close the dialog.
        int position = optionLabels().indexOf(label);
        ((ListView) dialog.findViewById(R.id.dialog_listview)).performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
    }

    static Exercise exercise(String name) {
        // unique() finds at most one row by exact name, and the assertion names the exercise if
        // none is found. refresh reloads the entity in case the session returned a cached copy.
        Exercise exercise = App.getDaoSession().getExerciseDao().queryBuilder().where(ExerciseDao.Properties.Name.eq(name)).unique();
        assertNotNull(name, exercise);
        App.getDaoSession().getExerciseDao().refresh(exercise);
        return exercise;
    }

    static Uri clipUri(String clip) {
        // Clip names ending in _f are looked up in the female id map and all others in the male
        // one. The resource id goes into an android.resource URI under the app's package, the form
        // these tests register frames with.
        Integer id = clip.endsWith("_f") ? AppSpecificConstants.builtin_exercises_ids_f.get(clip) : AppSpecificConstants.builtin_exercises_ids_m.get(clip);
        return Uri.parse("android.resource://" + App.context.getPackageName() + "/" + id);
    }
}
