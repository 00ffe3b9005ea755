/*
 * Lets the user write a new note for an exercise or edit an existing one; the "existingNote"
 * intent extra chooses which. onCreate loads either the note or the exercise through the DAO
 * session and fills the toolbar and fields. onResume attaches the back and save handlers and
 * onPause removes them, so the buttons act only while the screen is in the foreground. saveNote
 * checks both fields, updates or inserts the row, and returns the note id to the caller through
 * setResult before finishing.
 */
package com.norrovex.pullups.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.Note;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.Date;

public class CreateNoteActivity extends ParentActivity {
    /**
     * Set once in onCreate from the "existingNote" extra. Both onResume's back handler and
     * saveNote branch on it.
     */
    private boolean existingNote;


    //views
    private Toolbar toolbar;
    private TextView toolbar_title;
    private TextView toolbar_sub_title;
    private ImageButton save_btn;
    private ImageButton edit_btn;
    private ImageButton back_btn;
    private ImageButton menu_btn;
    private TextView note_date;
    private EditText note_title;
    private EditText note_text;
    private View.OnClickListener clickListener;

    //variables
    private Intent intent;
    public Date lasttimeviewed;
    private int section_level;
    private String section_name;
    private long section_name_id;
    private DaoSession daoSession;
    private Note note;
    private NoteDao noteDao;
    private Exercise exercise;
    private long exerciseId;
    private long noteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep any orientation.
        if (!Helper.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //reference views and buttons

        setContentView(R.layout.activity_createnote);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //remove the default action bar title
        setSupportActionBar(toolbar);
        // The layout's own toolbar_title and toolbar_sub_title take the place of the default
        // title, so the default is turned off and custom views are enabled.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0,0);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_sub_title = (TextView) toolbar.findViewById(R.id.toolbar_sub_title);
        toolbar_sub_title.setVisibility(View.VISIBLE);

        daoSession = App.getDaoSession();
        noteDao = daoSession.getNoteDao();
        note_title = (EditText)findViewById(R.id.note_title);

        //set title, text and date of note
        intent = getIntent();
        if (intent.getBooleanExtra("existingNote", false)) {
            existingNote = true;

            // "noteId" is read with a default of 0. The loaded note's title, text and exercise
            // name then fill the screen.
            noteId = intent.getLongExtra("noteId", 0);
            note = noteDao.load(noteId);

            toolbar_title.setText("Edit Note");
            note_title.setText(note.getTitle());
            toolbar_sub_title.setText("for " + note.getExercise().getName());

        } else {
            existingNote = false;

            // A new note is tied to the exercise given by "exerciseId", and saveNote stores that
            // same id on the note.
            exerciseId = intent.getLongExtra("exerciseId", 0);
            exercise = daoSession.getExerciseDao().load(exerciseId);

            toolbar_title.setText("New Note");
            note = noteDao.load(noteId);
            toolbar_sub_title.setText("for " + exercise.getName());
            // The title starts as the "exerciseName" extra. The cursor is moved after it, so
            // typing adds to the end.
            note_title.setText(intent.getStringExtra("exerciseName"));
            //Put cursor at end of text
            int textlength = note_title.getText().length();
            note_title.setSelection(textlength);
        }

        note_date = (TextView) findViewById(R.id.note_date);
        // Always shows today's date, for new and existing notes alike, rather than the note's
        // stored times.
        note_date.setText(Helper.formatDateToMdyyyy(new Date()));

        //set text
        note_text = (EditText) findViewById(R.id.note_text);
        // Only an edited note gets its saved text here; a new note's text field is not filled.
        if (existingNote) {
            note_text.setText(note.getText());
            //Put cursor at end of text
            int textlength = note_text.getText().length();
            note_text.setSelection(textlength);
        }

        menu_btn = (ImageButton) findViewById(R.id.menu_button);
        menu_btn.setVisibility(View.GONE);

        save_btn = (ImageButton) findViewById(R.id.done_headerbutton);
        save_btn.setVisibility(View.VISIBLE);

        edit_btn = (ImageButton) findViewById(R.id.edit_headerbutton);

        back_btn = (ImageButton) findViewById(R.id.back_button);
        back_btn.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset to the current time each time the screen returns to the foreground.
        lasttimeviewed = new Date();

        //go back to previous activity without saving note
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing returns RESULT_CANCELED explicitly. A new note just goes back, leaving
                // whatever result the back handling sets.
                if (existingNote) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        };
        back_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        };
        save_btn.setOnClickListener(clickListener);
        // The field only carried each listener to its button, so it is cleared once both buttons
        // have theirs.
        clickListener = null;


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removing the listeners here pairs with attaching them in onResume, so a press while the
        // screen is paused does nothing.
        back_btn.setOnClickListener(null);
        save_btn.setOnClickListener(null);
    }

    // --- start custom methods ---------------------------------------------

    private void saveNote() {

        //Save note text to db
        String title = note_title.getText().toString();
        String text = note_text.getText().toString();

        // Both title and text must be non-empty. Otherwise the user is told, nothing is saved and
        // the screen stays open.
        if (Helper.isEmptyString(title) || Helper.isEmptyString(text)) {
            //Alert user they need to fill out all fields before saving
            Toast.makeText(this, "Please fill out every fields before saving", Toast.LENGTH_LONG).show();
        } else {

            long noteid;

            // An edit changes the loaded row in place, keeping its id and creation time and
            // refreshing only timeupdated.
            if (existingNote) {
                note.setTitle(title);
                note.setText(text);
                note.setTimeupdated(new Date());
                noteDao.update(note);
                noteid = note.getId();
            } else {
                // A separate local Note is built for the insert, and both of its timestamps get
                // the current time.
                Note note = new Note();
                note.setExerciseid(exerciseId);
                note.setTitle(title);
                note.setText(text);
                note.setTimecreated(new Date());
                note.setTimeupdated(new Date());
                noteid = noteDao.insert(note);
            }

            Helper.closeKeyBoard(this);

            //display alert that note was saved
            Toast.makeText(this,
                    "Note Saved",
                    Toast.LENGTH_SHORT).show();

            //send this result to the caller
            Intent intent = new Intent();
            // In both the update and the insert case, the caller receives the row id under
            // "noteid" with RESULT_OK.
            intent.putExtra("noteid", noteid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // --- end custom methods -----------------------------------------------
}
