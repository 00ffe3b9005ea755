/*
 * Opens one exercise from the intent, or builds a fresh custom one, and fills the name, target
 * muscle and description views from it. On save it checks the name, writes the entity through
 * ExerciseDao and returns it to the caller. onCreate picks the mode and whether the fields can be
 * edited. onResume attaches the back and save listeners and onPause removes them, so the buttons
 * only act while the screen is in the foreground. The exercise field is the one object these steps
 * share: onCreate creates or deserializes it, and saveExercise changes and stores it.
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

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.helpers.Constants;
import com.norrovex.pullups.helpers.Helper;
import com.google.gson.Gson;

import java.util.Date;

/**
 * Shows an exercise (extra "exercise", Gson JSON) and, for a custom one, edits it; with
 * "isInCreatingNewExercise" it creates a new custom exercise. Built-in exercises are read-only.
 * A saved exercise goes back as JSON in the "exercise" extra with RESULT_OK.
 */
public class ViewExerciseActivity extends ParentActivity {

    //views
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageButton back_btn;
    private ImageButton menu_btn;
    private ImageButton save_btn;
    private EditText name_et;
    private TextView targetmuscle_txv;
    private EditText description_et;
    /**
     * Scratch holder reused for each listener built in onResume and set to null afterwards; the
     * buttons keep their own references, so clearing it does not detach them.
     */
    private View.OnClickListener clickListener;

    //variables
    private boolean isInCreatingNewExercise;
    private Exercise exercise;
    private ExerciseDao exerciseDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On phones the screen is held in portrait; on tablets it may rotate.
        if (!Helper.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_viewexercise);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //remove the default action bar title
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was just called
        // with the layout's toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Zero insets let the custom title and buttons reach the toolbar's edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        menu_btn = (ImageButton) findViewById(R.id.menu_button);
        menu_btn.setVisibility(View.GONE);
        back_btn = (ImageButton) findViewById(R.id.back_button);
        back_btn.setVisibility(View.VISIBLE);
        save_btn = (ImageButton) findViewById(R.id.done_headerbutton);

        name_et = (EditText) findViewById(R.id.exercise_name);
        targetmuscle_txv = (TextView) findViewById(R.id.exercise_targetmuscle);
        description_et = (EditText) findViewById(R.id.exercise_description);

        exerciseDao = App.getDaoSession().getExerciseDao();

        // The extra defaults to true, so an intent without it opens in create mode and never reads
        // an exercise JSON.
        isInCreatingNewExercise = getIntent().getBooleanExtra("isInCreatingNewExercise", true);
        if (isInCreatingNewExercise) {
            exercise = newCustomExercise();
            toolbar_title.setText("New Exercise");
        } else {
            // Deserializes a detached copy whose id comes from the JSON; that id is what lets
            // exerciseDao.update in saveExercise find the row.
            exercise = new Gson().fromJson(getIntent().getStringExtra("exercise"), Exercise.class);
            toolbar_title.setText(exercise.getBuiltin() ? exercise.getName() : "Edit Exercise");
        }

        name_et.setText(exercise.getName());
        targetmuscle_txv.setText(exercise.getTargetmuscle());
        description_et.setText(exercise.getDescription());

        //built-in exercises are shown read-only
        boolean editable = !exercise.getBuiltin();
        // A new custom exercise has builtin set to false, so create mode is always editable.
        name_et.setEnabled(editable);
        description_et.setEnabled(editable);
        save_btn.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //go back without saving
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED with no data tells the caller nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        // The listeners are attached here and removed in onPause, so taps while paused do nothing.
        back_btn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExercise();
            }
        };
        save_btn.setOnClickListener(clickListener);
        clickListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        back_btn.setOnClickListener(null);
        save_btn.setOnClickListener(null);
    }

    // --- start custom methods ---------------------------------------------

    /**
     * A custom exercise takes the video and movement values of the first built-in exercise, as
     * videos exist only for the built-in ones and the lists unbox these fields.
     */
    private Exercise newCustomExercise() {
        // Only the first row of the built-in table is read. Its columns are parsed as int or
        // float, so a non-numeric value there throws NumberFormatException out of onCreate.
        String[] builtin = AppSpecificConstants.builtin_exercises[0];

        Exercise exercise = new Exercise();
        exercise.setBuiltin(false);
        exercise.setUnlocked(true);
        exercise.setFavorite(false);
        exercise.setCurrentbest(0);
        // exerciseid stays 0 and id stays null, so the later insert assigns the row id.
        exercise.setExerciseid(0);
        // Both video names are the built-in row's base name with the suffix _m or _f appended.
        exercise.setVideo_m(builtin[2] + "_m");
        exercise.setVideo_f(builtin[2] + "_f");
        exercise.setStartingposition(Integer.parseInt(builtin[3]));
        exercise.setIntensity(Integer.parseInt(builtin[5]));
        exercise.setTempo(Integer.parseInt(builtin[6]));
        exercise.setTargetmuscle(builtin[7]);
        exercise.setSpeed(Float.parseFloat(builtin[8]));
        exercise.setDate(Helper.getDateWithZeroTime(new Date()));
        return exercise;
    }

    private void saveExercise() {
        String name = Helper.getTextFromTextView(name_et);

        // The name is checked before any field changes, so a rejected name leaves the exercise and
        // the database untouched and the screen open.
        if (!Helper.isValidInput(name, Constants.TITLE_PATTERN)) {
            Helper.showErrorMsgPopup("Invalid Exercise Name: exercise names must be 3 to 20 characters long.", this);
            return;
        }

        exercise.setName(name);
        exercise.setDescription(Helper.getTextFromTextView(description_et));
        if (isInCreatingNewExercise) {
            // insert returns the new row id; it is stored back so the JSON sent to the caller
            // carries it.
            exercise.setId(exerciseDao.insert(exercise));
        } else {
            exerciseDao.update(exercise);
        }

        Helper.closeKeyBoard(this);

        //send the saved exercise to the caller
        Intent intent = new Intent();
        // The caller gets back the same Gson JSON form it sent, now with the edited name and
        // description and, for a new exercise, its id.
        intent.putExtra("exercise", new Gson().toJson(exercise));
        setResult(RESULT_OK, intent);
        finish();
    }

    // --- end custom methods -----------------------------------------------
}
