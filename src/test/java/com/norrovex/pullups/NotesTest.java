/*
 * Checks creating, listing, searching, deleting and editing notes, reached from the Exercises
 * grid's options and from the notes screen itself. Every test starts from a male-seeded store and
 * writes notes straight through NoteDao, with update times set hours in the past so that list
 * order can be checked. Screens started by a click are captured from the caller's shadow and built
 * by hand. Their result is handed back with receiveResult, which is what makes the caller reload.
 * The tests borrow ExercisesTest's grid helpers, and titles reads rows straight from the notes
 * list's adapter.
 */
package com.norrovex.pullups;

import static com.norrovex.pullups.ExercisesTest.exercise;
import static com.norrovex.pullups.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrovex.pullups.activities.CreateNoteActivity;
import com.norrovex.pullups.activities.SelectExerciseActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.activities.ViewNotesActivity;
import com.norrovex.pullups.dao.Note;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.fragments.NoteDetailFragment;
import com.norrovex.pullups.fragments.NoteLeftMenuFragment;
import com.norrovex.pullups.helpers.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Notes: CreateNoteActivity, ViewNotesActivity with NoteLeftMenuFragment and NoteDetailFragment,
 * reached from the Exercises tab and from the notes screen itself.
 */
@RunWith(ProvidersFirstRunner.class)
public class NotesTest {

    /**
     * One hour in milliseconds. The long literal keeps hoursAgo * HOUR in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    private NoteDao noteDao;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.seedWithGender("male");
        // The tests use this DAO both to insert notes and to check what the screens stored.
        noteDao = App.getDaoSession().getNoteDao();
    }

    @Test
    public void gridAddsNoteRefusingEmptyFieldsAndReturnsItsId() {
        Activity home = ExercisesTest.openExercisesTab();
        // Square 0 is Classic Pullups. Its Add A Note option opens the note screen with the
        // exercise's name already in the title field.
        ExercisesTest.square(ExercisesTest.grid(home), 0).option.performClick();
        ExercisesTest.pickOption("Add A Note");
        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("New Note", text(create, R.id.toolbar_title));
        assertEquals("for Classic Pullups", text(create, R.id.toolbar_sub_title));
        assertEquals("Classic Pullups", text(create, R.id.note_title));

        // With the text still empty, Done only shows a toast.
        create.findViewById(R.id.done_headerbutton).performClick();
        assertEquals("Please fill out every fields before saving", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.note_title)).setText(" ");
        ((EditText) create.findViewById(R.id.note_text)).setText("Chalk helps");
        // A title of a single space counts as empty as well: the screen stays open and nothing is
        // stored.
        create.findViewById(R.id.done_headerbutton).performClick();
        assertFalse(create.isFinishing());
        assertEquals(0, noteDao.count());

        ((EditText) create.findViewById(R.id.note_title)).setText("Grip");
        // A real title saves the note and finishes with RESULT_OK. The new row's id comes back
        // under noteid, and the row is tied to the exercise's id and has an update time.
        create.findViewById(R.id.done_headerbutton).performClick();
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Note note = noteDao.load(shadowOf(create).getResultIntent().getLongExtra("noteid", -1));
        assertEquals("Grip", note.getTitle());
        assertEquals("Chalk helps", note.getText());
        assertEquals(exercise("Classic Pullups").getId(), note.getExerciseid());
        assertNotNull(note.getTimeupdated());
    }

    @Test
    public void exerciseNotesListNewestFirstSearchAndDeletePicked() {
        // Update times are 48, 24 and 1 hours old. The Classic notes list as Form before Grip
        // because the newest comes first, and the Narrow note is not on this exercise's list.
        note("Classic Pullups", "Grip", "Chalk helps", 48);
        note("Classic Pullups", "Form", "Slow descent", 24);
        note("Narrow Pullups", "Elbows", "Keep them in", 1);
        Activity home = ExercisesTest.openExercisesTab();
        ExercisesTest.square(ExercisesTest.grid(home), 0).option.performClick();
        ExercisesTest.pickOption("View Notes");
        ViewNotesActivity notes = Robolectric.buildActivity(ViewNotesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = list(notes);
        assertEquals(Arrays.asList("Form", "Grip"), titles(list));
        assertEquals("for Classic Pullups", text(notes, R.id.toolbar_sub_title));

        SearchView searchView = notes.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        // The query is matched against both text and title regardless of case. "chalk" finds Grip
        // by its text, "Form" finds Form by its title, and "Keep" finds nothing here.
        searchView.setQuery("chalk", false);
        assertEquals(Arrays.asList("Grip"), titles(list));
        searchView.setQuery("Form", false);
        assertEquals(Arrays.asList("Form"), titles(list));
        searchView.setQuery("Keep", false);
        assertEquals("another exercise's note is not found", Arrays.asList(), titles(list));
        View close = searchView.findViewById(R.id.search_close_btn);
        close.performClick();
        close.performClick();
        assertEquals(Arrays.asList("Form", "Grip"), titles(list));

        // A long press puts the list into delete mode, shows the delete button and gives each row
        // a checkbox.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list = list(notes);
        View delete = notes.findViewById(R.id.delete_headerbutton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Row 1 is Grip. Re-binding that same view for row 0 must leave Form unchecked, so the
        // checked state follows the note and not the reused view.
        View gripRow = list.getAdapter().getView(1, null, list);
        ((CheckBox) gripRow.findViewById(R.id.checkbox)).performClick();
        assertFalse("a recycled row", ((CheckBox) list.getAdapter().getView(0, gripRow, list).findViewById(R.id.checkbox)).isChecked());
        // Back ends delete mode and stays on the screen.
        notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(notes.isFinishing());
        assertEquals(View.GONE, delete.getVisibility());
        // Delete mode is entered afresh, and clicking Grip's box again must check it. This proves
        // that leaving delete mode cleared the earlier check; then Grip is deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).performClick();
        delete.performClick();
        assertEquals(Arrays.asList("Form"), titles(list));
        assertEquals(View.GONE, delete.getVisibility());
        // Two rows remain in the table, Form and the Narrow note, and none is titled Grip.
        assertEquals(2, noteDao.count());
        assertTrue(noteDao.queryBuilder().where(NoteDao.Properties.Title.eq("Grip")).list().isEmpty());

        // A note added here joins this exercise's notes only.
        notes.findViewById(R.id.add_headerbutton).performClick();
        // The new note keeps the default title, the exercise's name, and as the newest note it
        // heads the list.
        saveNoteText(notes, "Wider grip");
        assertEquals(Arrays.asList("Classic Pullups", "Form"), titles(list(notes)));
    }

    @Test
    public void phoneShowsNoteInPlaceWithItsStillAndEditsIt() {
        Note grip = note("Classic Pullups", "Grip", "Chalk helps", 48);
        note("Narrow Pullups", "Elbows", "Keep them in", 1);
        Bitmap still = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // The male classic clip's frame is registered at time 1000000, and the detail view must
        // show it for a Classic note.
        ShadowMediaMetadataRetriever.addFrame(App.context, ExercisesTest.clipUri("pullups_classic_m"), 1000000, still);
        ViewNotesActivity notes = Robolectric.buildActivity(ViewNotesActivity.class).setup().get();
        // The default layout has no detail container. Opened without an exercise, the screen lists
        // every note, newest first.
        assertNull(notes.findViewById(R.id.detailfragment_container));
        assertEquals(Arrays.asList("Elbows", "Grip"), titles(list(notes)));

        ((SearchView) notes.findViewById(R.id.searchView)).setQuery("chalk", false);
        // Position 0 of the filtered list is Grip, the only note whose text contains chalk. On
        // this layout the detail fragment replaces the list in the same container.
        list(notes).performItemClick(null, 0, 0);
        AppTestSupport.idle();
        Fragment detail = notes.getSupportFragmentManager().findFragmentById(R.id.leftmenufragment_container);
        assertTrue(detail instanceof NoteDetailFragment);
        View view = detail.getView();
        assertEquals("Grip", text(view, R.id.note_title));
        assertEquals("Chalk helps", text(view, R.id.note_text));
        assertEquals("Classic Pullups", text(view, R.id.exercise_name));
        // The date shown is the update time, formatted by the same Helper method the screen's date
        // is compared with.
        assertEquals(Helper.formatDateToMdyyyy(grip.getTimeupdated()), text(view, R.id.note_date));
        assertTrue(still.sameAs(((BitmapDrawable) ((ImageView) view.findViewById(R.id.note_image)).getDrawable()).getBitmap()));

        notes.findViewById(R.id.edit_headerbutton).performClick();
        Intent started = shadowOf(notes).getNextStartedActivity();
        CreateNoteActivity edit = Robolectric.buildActivity(CreateNoteActivity.class, started).setup().get();
        assertEquals("Edit Note", text(edit, R.id.toolbar_title));
        assertEquals("for Classic Pullups", text(edit, R.id.toolbar_sub_title));
        assertEquals("Chalk helps", text(edit, R.id.note_text));
        ((EditText) edit.findViewById(R.id.note_text)).setText("Chalk and straps");
        edit.findViewById(R.id.done_headerbutton).performClick();
        // Once the edit result is handed back, the detail view already on screen shows the new
        // text and today's date.
        shadowOf(notes).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Chalk and straps", text(view, R.id.note_text));
        assertEquals(Helper.formatDateToMdyyyy(new Date()), text(view, R.id.note_date));
        noteDao.refresh(grip);
        assertEquals(Helper.formatDateToMdyyyy(new Date()), Helper.formatDateToMdyyyy(grip.getTimeupdated()));
        // Editing moves only the update time. The creation time stays 48 hours back, so it is
        // still more than 47 hours old.
        assertTrue(grip.getTimecreated().getTime() < System.currentTimeMillis() - 47 * HOUR);

        // the note's exercise opens from its header
        view.findViewById(R.id.detail_header).performClick();
        AppCompatActivity exercise = Robolectric.buildActivity(ViewExerciseActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        assertEquals("Classic Pullups", text(exercise, R.id.exercise_name));
    }

    /**
     * The large qualifier selects the layout with a detail container, so the list keeps its
     * container and the picked note shows beside it.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsNoteBesideListAndEditMovesItFirst() {
        note("Classic Pullups", "Grip", "Chalk helps", 48);
        note("Classic Pullups", "Form", "Slow descent", 24);
        ViewNotesActivity notes = Robolectric.buildActivity(ViewNotesActivity.class).setup().get();
        assertNotNull(notes.findViewById(R.id.detailfragment_container));

        // Position 1 is Grip, the older of the two notes.
        list(notes).performItemClick(null, 1, 1);
        AppTestSupport.idle();
        assertTrue(notes.getSupportFragmentManager().findFragmentById(R.id.leftmenufragment_container) instanceof NoteLeftMenuFragment);
        View detail = notes.getSupportFragmentManager().findFragmentById(R.id.detailfragment_container).getView();
        assertEquals("Grip", text(detail, R.id.note_title));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.searchView).getVisibility());

        notes.findViewById(R.id.edit_headerbutton).performClick();
        saveNoteText(notes, "Chalk and straps");
        AppTestSupport.idle();
        // The edit gives Grip the newest update time, so it moves ahead of Form. The detail pane
        // is looked up again to read the saved text.
        assertEquals(Arrays.asList("Grip", "Form"), titles(list(notes)));
        detail = notes.getSupportFragmentManager().findFragmentById(R.id.detailfragment_container).getView();
        assertEquals("Chalk and straps", text(detail, R.id.note_text));
    }

    @Test
    public void notesScreenAddsNoteThroughExercisePicker() {
        ViewNotesActivity notes = Robolectric.buildActivity(ViewNotesActivity.class).setup().get();
        // With no notes stored, the empty view is shown.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.empty_list_view).getVisibility());

        notes.findViewById(R.id.add_headerbutton).performClick();
        Intent pick = shadowOf(notes).getNextStartedActivity();
        // Add here first starts the exercise picker with action addnotetoexercise; in that mode a
        // tap on a square finishes the picker.
        assertEquals("addnotetoexercise", pick.getStringExtra("action"));
        SelectExerciseActivity select = Robolectric.buildActivity(SelectExerciseActivity.class, pick).setup().get();
        ListView grid = select.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.listview);
        // Square 2 in the picker's grid is Narrow Pullups.
        ExercisesTest.square(grid, 2).performClick();
        assertTrue(select.isFinishing());
        shadowOf(notes).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // Handing back the pick makes the notes screen start the note screen for that exercise.
        // The default title means the text alone is enough to save.
        Intent started = shadowOf(notes).getNextStartedActivity();
        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, started).setup().get();
        assertEquals("for Narrow Pullups", text(create, R.id.toolbar_sub_title));
        ((EditText) create.findViewById(R.id.note_text)).setText("Keep them in");
        create.findViewById(R.id.done_headerbutton).performClick();
        shadowOf(notes).receiveResult(started, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // The new note's title is the exercise's name, and the empty view is hidden again.
        assertEquals(Arrays.asList("Narrow Pullups"), titles(list(notes)));
        assertEquals(View.GONE, notes.findViewById(R.id.empty_list_view).getVisibility());
    }

    private Note note(String exercise, String title, String text, int hoursAgo) {
        Date time = new Date(System.currentTimeMillis() - hoursAgo * HOUR);
        // The null id lets insert assign one. Creation and update times are the same moment,
        // hoursAgo hours before now.
        Note note = new Note(null, exercise(exercise).getId(), title, text, time, time);
        noteDao.insert(note);
        return note;
    }

    /** Opens the note screen the notes screen started, saves it with this text, hands back its result. */
    private static void saveNoteText(ViewNotesActivity notes, String text) {
        // Uses the latest started intent, so it must follow the click that started the note
        // screen.
        Intent started = shadowOf(notes).getNextStartedActivity();
        CreateNoteActivity create = Robolectric.buildActivity(CreateNoteActivity.class, started).setup().get();
        ((EditText) create.findViewById(R.id.note_text)).setText(text);
        create.findViewById(R.id.done_headerbutton).performClick();
        shadowOf(notes).receiveResult(started, Activity.RESULT_OK, shadowOf(create).getResultIntent());
    }

    private static ListView list(ViewNotesActivity notes) {
        return notes.findViewById(R.id.drawerlistview);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter and read through its title view, so every note
            // counts whether or not it is laid out on screen.
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        return titles;
    }
}
