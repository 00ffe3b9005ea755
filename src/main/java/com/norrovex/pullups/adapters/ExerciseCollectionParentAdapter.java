/*
 * Backs a list of exercises and gives each row its actions: add to a custom workout, favorite
 * toggling, notes, editing and deletion. Adding runs through shared fields in a fixed order.
 * addToWorkout stores the exercise and opens a workout picker. A pick stores the workout and opens
 * the sets dialog. Save reads both fields and inserts one workout row per set. Changes are written
 * through the greenDAO-style DAOs from the app session, then the adapter calls
 * notifyDataSetChanged so the list redraws.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.CreateNoteActivity;
import com.norrovex.pullups.activities.ViewNotesActivity;
import com.norrovex.pullups.customviews.MinutesSecondsTextViewDialog;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.fragments.ExercisesFragment;
import com.norrovex.pullups.fragments.FavoritesFragment;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;

import java.util.Arrays;
import java.util.List;

/**
 * State is shared between the dialogs and their listeners. Fields set by one step, such as the
 * chosen exercise and workout, are read later by another step's click handler.
 */
public class ExerciseCollectionParentAdapter extends BaseAdapter {

    protected DaoSession daoSession;
    protected WorkoutDao workoutDao;
    protected ExerciseDao exerciseDao;

    /**
     * Set when a workout is tapped in the picker and read by the save handler, so save must follow
     * a pick.
     */
    protected Workout workoutToAddTo;
    protected List<Workout> workoutsList;
    /**
     * The picker dialog is rebuilt on every addToWorkout call. The sets dialog is built once in
     * the Fragment constructor and reused, so its fields keep the values from the last add.
     */
    protected Dialog addtoworkoutdialog, exerciseoptionsdialog, createworkoutexercisedialog;

    protected AlertDialog.Builder confirmationDialog;
    protected Intent intent;
    /**
     * Only stored by its setter; nothing in this class reads it.
     */
    protected int exerciseDisplayType;

    protected List<Exercise> data;
    protected Exercise exerciseToAdd, exercise;

    /**
     * Request code passed with the note activity, so the result can be matched in the host
     * activity's onActivityResult.
     */
    protected static final int ADDNOTETOEXERCISE_REQUEST = 0;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected Fragment fragment;

    private EditText workoutexercisesets;
    private EditText workoutexercisereps;
    protected TextView workoutexerciserest;
    protected Button savenewworkoutexercise;
    protected TextView workoutexercisename;
    /**
     * Reused as a temporary holder for three different listeners. Each view keeps the listener it
     * was given, so reassigning the field does not affect views already wired.
     */
    protected View.OnClickListener clickListener;
    protected MinutesSecondsTextViewDialog minutesSecondsTextViewDialog;

    /**
     * Builds the sets dialog once and wires its reps, rest and save views. Only this constructor
     * sets the fragment, workoutDao and that dialog, which addToWorkout and the save path need.
     */
    public ExerciseCollectionParentAdapter(Fragment fragment, List<Exercise> data) {

        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.data = data;

        daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();

        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        exerciseDao = daoSession.getExerciseDao();

        createworkoutexercisedialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        createworkoutexercisedialog.setContentView(R.layout.dialog_createworkoutexercise);
        createworkoutexercisedialog.setCancelable(true);

        workoutexercisesets = (EditText) createworkoutexercisedialog.findViewById(R.id.sets);
        workoutexercisereps = (EditText) createworkoutexercisedialog.findViewById(R.id.reps);
        workoutexerciserest = (TextView) createworkoutexercisedialog.findViewById(R.id.rest);
        savenewworkoutexercise = (Button) createworkoutexercisedialog.findViewById(R.id.save);
        workoutexercisename = (TextView) createworkoutexercisedialog.findViewById(R.id.title);

        minutesSecondsTextViewDialog = new MinutesSecondsTextViewDialog(activity);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting all on tap lets new typing replace the previous target instead of
                // appending to it.
                workoutexercisereps.requestFocus();
                workoutexercisereps.selectAll();
            }
        };
        workoutexercisereps.setOnClickListener(clickListener);

        workoutexercisereps.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Both the Done action and IME_NULL (sent for the Enter key) trigger save.
                // Returning false leaves the event unconsumed.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_NULL)) {
                    savenewworkoutexercise.performClick();
                }
                return false;
            }
        });

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown first, then prefilled by splitting the rest view's current
                // text with the Helper methods. That text is in the minutes:seconds form written
                // below.
                minutesSecondsTextViewDialog.show();
                minutesSecondsTextViewDialog.setTitle("Rest");
                minutesSecondsTextViewDialog.minutes_et.setText(Helper.getMinutesFromString(workoutexerciserest.getText().toString()));
                minutesSecondsTextViewDialog.seconds_et.setText(Helper.getSecondsFromString(workoutexerciserest.getText().toString()));
                // Set again on every tap of the rest view. setOnClickListener replaces the
                // previous listener, so only one save handler is active.
                minutesSecondsTextViewDialog.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String min = minutesSecondsTextViewDialog.getMinutes() + "";
                        String sec = Helper.getDigitalValues(minutesSecondsTextViewDialog.getSeconds());
                        workoutexerciserest.setText(min + ':' + sec);
                        minutesSecondsTextViewDialog.dismiss();
                    }
                });

            }
        };
        workoutexerciserest.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The blank checks come first, so the sets value is parsed only when its text is
                // non-blank. A set count of zero or less is rejected along with empty fields.
                if (workoutexercisesets.getText().toString().trim().isEmpty() ||
                        workoutexercisereps.getText().toString().trim().isEmpty() ||
                        workoutexerciserest.getText().toString().trim().isEmpty() ||
                        Integer.valueOf(String.valueOf(workoutexercisesets.getText())) <= 0) {
                    Helper.showErrorMsgPopup("Please fill out every fields", activity);
                    return;
                }

                Helper.closeKeyBoard(fragment.getActivity());
                workoutexercisereps.clearFocus();

                // Reps are validated separately. For example, a value of 0 passes the blank check
                // but is rejected here with the target message.
                int reps = Integer.parseInt(workoutexercisereps.getText().toString());
                if (reps <= 0) {
                    Helper.showErrorMsgPopup("Target needs to be greater than 0", activity);
                    return;
                }
                int sets = Integer.valueOf(String.valueOf(workoutexercisesets.getText()));
                // The rest text is converted to a number of seconds, which is stored as each row's
                // break length.
                long breaklength = Helper.getNumSecondsFrommmss(workoutexerciserest.getText().toString());

                workoutexercisesets.clearFocus();
                workoutexercisereps.clearFocus();
                workoutexerciserest.clearFocus();

                // One WorkoutExercise is added per set, all sharing the same target and rest.
                for (int i = 0; i < sets; i++) {
                    WorkoutExercise workoutExercise = new WorkoutExercise();
                    workoutExercise.setWorkout(workoutToAddTo);
                    workoutExercise.setExercise(exerciseToAdd);
                    workoutExercise.setTarget(reps);
                    workoutExercise.setBreaklength(breaklength);
                    // Each set starts uncompleted, with no elapsed time and a zeroed duration
                    // string.
                    workoutExercise.setCompleted(0);
                    workoutExercise.setChronotimeelapsed(0L);
                    workoutExercise.setDuration("00:00:00");

                    daoSession.getWorkoutExerciseDao().insert(workoutExercise);
                }
                // Both dialogs are closed so the user lands back on the exercise list after the
                // toast.
                createworkoutexercisedialog.dismiss();
                addtoworkoutdialog.dismiss();
                Toast.makeText(activity, "Exercise Added", Toast.LENGTH_LONG).show();
            }
        };
        savenewworkoutexercise.setOnClickListener(clickListener);
    }

    /**
     * Replaces the backing list reference and redraws. Later removals act on this new list.
     */
    public void setData(List<Exercise> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Sets only the activity, data, session, inflater and exercise DAO. The fragment, workout DAO
     * and sets dialog stay unset, so only the non-dialog members rely on this constructor's state.
     */
    public ExerciseCollectionParentAdapter(Activity activity, List<Exercise> data) {
        this.activity = activity;
        this.data = data;

        daoSession = App.getDaoSession();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        exerciseDao = daoSession.getExerciseDao();
    }

    /**
     * Only custom workouts are listed, ordered by id. The names array is filled in the same order,
     * so a tapped position indexes the same workout in workoutsList.
     */
    protected void addToWorkout(Exercise exercise) {

        exerciseToAdd = exercise;
        workoutsList = workoutDao.queryBuilder().where(WorkoutDao.Properties.Custom.eq(true)).orderAsc(WorkoutDao.Properties.Id).list();
        if (workoutsList.size() > 0) {

            String[] workoutNames = new String[workoutsList.size()];
            for (int i = 0; i < workoutsList.size(); i++) {
                workoutNames[i] = workoutsList.get(i).getName();
            }

            addtoworkoutdialog = Dialogs.listviewDialog("Destination Workout",
                    Arrays.asList(workoutNames),
                    (AppCompatActivity) fragment.getActivity(),
                    R.layout.listitem_dialoglist);
            ListView dialogListview = (ListView) addtoworkoutdialog.findViewById(R.id.dialog_listview);

            dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position i maps directly into workoutsList because the names were built in
                    // the same order.
                    workoutToAddTo = workoutsList.get(i);
                    workoutexercisename.setText(exerciseToAdd.getName());
                    // Reps get focus and are selected as the dialog opens, so the target can be
                    // typed at once.
                    createworkoutexercisedialog.show();
                    workoutexercisereps.requestFocus();
                    workoutexercisereps.selectAll();
                }
            });
            addtoworkoutdialog.show();
        } else {
            // With no custom workout, no dialog is shown and only a toast explains why.
            Toast.makeText(fragment.getActivity(), "No workout. You need to first create a workout.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inside the favorites screen, removal is confirmed first and the exercise is also dropped
     * from the displayed list. Everywhere else the flag just flips and the list redraws with the
     * new state.
     */
    protected void addToOrRemoveFromFavorites(final Exercise exercise, final View itemView) {

        if (fragment.getClass() == FavoritesFragment.class) {

            confirmationDialog = new AlertDialog.Builder(activity).
                    setMessage("Remove From Favorites?").
                    setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            exercise.setFavorite(false);
                            exerciseDao.update(exercise);
                            // Removes by object equality, so the exact exercise shown in the row
                            // leaves the list.
                            data.remove(exercise);
                            notifyDataSetChanged();
                        }
                    }).
                    setNegativeButton("No", null);
            confirmationDialog.show();
        } else {

            if (exercise.getFavorite()) {
                exercise.setFavorite(false);
                exerciseDao.update(exercise);
            } else {
                exercise.setFavorite(true);
                exerciseDao.update(exercise);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Passes the exercise id and name, with existingNote false, so CreateNoteActivity starts a new
     * note. It is started from the activity with the request code above.
     */
    protected void addNote(Exercise exercise) {

        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("exerciseId", exercise.getId());
        intent.putExtra("exerciseName", exercise.getName());
        intent.putExtra("existingNote", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivityForResult(intent, ADDNOTETOEXERCISE_REQUEST);
    }

    protected void viewNotes(Exercise exercise) {

        // Uses the key "exerciseid", spelled differently from the one in addNote. Each key has to
        // match what its target activity reads. The activity is started from the fragment, without
        // waiting for a result.
        Intent intent = new Intent(fragment.getActivity(), ViewNotesActivity.class);
        intent.putExtra("exerciseid", exercise.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivity(intent);
    }

    /**
     * Assumes the adapter was created with an ExercisesFragment. Any other fragment type fails the
     * cast.
     */
    protected void editExercise(Exercise exercise) {
        ((ExercisesFragment) fragment).startViewExerciseActivity(exercise);
    }

    /**
     * Exercises whose builtin flag is null or false are deleted. Built-in ones only get an
     * explanatory alert whose button closes it.
     */
    protected void deleteExercise(Exercise exercise) {

        if (exercise == null || exercise.getBuiltin() == null || !exercise.getBuiltin()) {
            exerciseDao.delete(exercise);
            // Its workout sets go with it, so no workout keeps a set without its exercise.
            WorkoutExerciseDao workoutExerciseDao = daoSession.getWorkoutExerciseDao();
            // All workout rows pointing at this exercise id are found and deleted in one
            // transaction.
            workoutExerciseDao.deleteInTx(workoutExerciseDao.queryBuilder().where(WorkoutExerciseDao.Properties.Exerciseid.eq(exercise.getId())).list());
            // Removes by index found via indexOf, which uses the exercise's equals.
            data.remove(getPositionOfExercise(exercise));
            notifyDataSetChanged();
        } else {
            final Dialog dialog = Dialogs.alertDialog(activity, "Built-In Exercise", "Deleting Built-In Exercises is not allowed.\n Only the ones you create can be deleted.");
            Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void setExerciseDisplayType(int exerciseDisplayType) {
        this.exerciseDisplayType = exerciseDisplayType;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Exercise getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are removed or the data
        // is replaced.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    public int getPositionOfExercise(Exercise exercise) {
        // Returns -1 when the exercise is not in the current list.
        return data.indexOf(exercise);
    }
}
