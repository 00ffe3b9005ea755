/*
 * Shows a workout's exercises as list rows with name, target reps, rest time and a thumbnail frame
 * taken from the exercise's bundled video. Custom workouts are editable: tapping a row opens an
 * edit dialog, and the option button opens a menu to view the description, edit, add or view
 * notes, reorder or delete. The edit dialog is built once in the constructor and reused.
 * editWorkoutExercise records the row in workoutExerciseToEdit and fills the dialog before showing
 * it, and the save listener reads the fields back and updates that row. After a delete or a move,
 * the workout's cached list is reset and reloaded into data before the list is redrawn.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.CreateNoteActivity;
import com.norrovex.pullups.activities.ViewExerciseActivity;
import com.norrovex.pullups.activities.ViewNotesActivity;
import com.norrovex.pullups.activities.WorkoutExercisesActivity;
import com.norrovex.pullups.customviews.MinutesSecondsTextViewDialog;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Backs a ListView with the workout's WorkoutExercise entities; data is replaced with a freshly
 * loaded list after structural changes rather than edited in place.
 */
public class WorkoutExercisesListAdapter extends BaseAdapter  {

    /**
     * todaysDate is set in the constructor to today with the time part zeroed; currentDate is only
     * set through setDate.
     */
    private Date todaysDate, currentDate;

    /**
     * Read by the ViewHolder constructor, which runs once per inflated row, so setInChallengeMode
     * must be called before rows are first drawn to affect option button visibility.
     */
    private boolean     inChallengeMode;
    private boolean     inSelectionMode;

    // DATABASE
    protected List<WorkoutExercise>      data;
    protected WorkoutDao workoutDao;
    protected WorkoutExerciseDao workoutExerciseDao;
    private ExerciseDao exerciseDao;

    protected LayoutInflater inflater;
    protected Activity activity;
    private MediaMetadataRetriever mediaMetadataRetriever;
    protected Exercise exercise;
    protected Workout workout;

    public ListView dialog_list_listView;
    private Dialog options_dialog;
    public List<String> dialoglistitems;

    // FOR EDITING EXERCISES
    protected WorkoutExercise workoutexercise;
    private Dialog createworkoutexercisedialog;

    private TextView workoutexercisesets;
    private EditText workoutexercisereps;
    private TextView workoutexerciserest;
    private Button savenewworkoutexercise;
    private TextView workoutexercisename;
    private MinutesSecondsTextViewDialog minutesSecondsTextViewDialog;

    protected DaoSession daoSession;

    /**
     * The row the edit dialog is working on; the save listener writes to it, so the dialog must
     * only be shown through editWorkoutExercise.
     */
    private WorkoutExercise workoutExerciseToEdit;
    /**
     * Reassigned several times in the constructor; each listener is handed to a view before the
     * next assignment, so the field ends up holding the save listener.
     */
    protected View.OnClickListener clickListener;

    // RESTART WORKOUT DIALOG
    private Dialog restartWorkoutDialog;

    private int target = 0;
    private int breaklength = 0;
    private int total = 0;



    public WorkoutExercisesListAdapter(AppCompatActivity context, Workout workout) {
        super();

        this.workout = workout;

        // Initially the workout's own list, so getCount and getItem read the same entities the
        // workout holds.
        data = workout.getWorkoutExerciseList();

        this.daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
        exerciseDao = daoSession.getExerciseDao();

        // Zeroing the time lets dates be compared by day alone.
        this.todaysDate = Helper.getDateWithZeroTime(new Date());

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;

        // CREATE WORKOUT EXERCISE DIALOG FOR EDITING EXISTING EXERCISES
        createworkoutexercisedialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The layout is inflated once here; the dialog and its field references are reused for
        // every edit.
        createworkoutexercisedialog.setContentView(R.layout.dialog_createworkoutexercise);
        createworkoutexercisedialog.setCancelable(true);

        workoutexercisesets = (TextView) createworkoutexercisedialog.findViewById(R.id.sets);

        workoutexercisereps = (EditText) createworkoutexercisedialog.findViewById(R.id.reps);

        workoutexerciserest = (TextView) createworkoutexercisedialog.findViewById(R.id.rest);

        savenewworkoutexercise = (Button) createworkoutexercisedialog.findViewById(R.id.save);

        workoutexercisename = (TextView) createworkoutexercisedialog.findViewById(R.id.title);

        minutesSecondsTextViewDialog = new MinutesSecondsTextViewDialog(context);

        // Tapping the reps field selects its whole value so typing replaces the old target instead
        // of appending to it.
        clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                workoutexercisereps.requestFocus();
                workoutexercisereps.selectAll();
            }
        };

        workoutexercisereps.setOnClickListener(clickListener);

        workoutexercisereps.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // IME_ACTION_DONE comes from the soft keyboard's done key and IME_NULL from a
                // hardware enter key; both save as if the button were tapped, and returning false
                // leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    savenewworkoutexercise.performClick();
                }

                return false;
            }
        });

        // The rest field holds minutes and seconds as text; tapping it opens the picker prefilled
        // by splitting that text into its two parts.
        clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                minutesSecondsTextViewDialog.show();
                minutesSecondsTextViewDialog.setTitle("Rest");
                minutesSecondsTextViewDialog.minutes_et.setText(Helper.getMinutesFromString(workoutexerciserest.getText().toString()));
                minutesSecondsTextViewDialog.seconds_et.setText(Helper.getSecondsFromString(workoutexerciserest.getText().toString()));

                // The picker's save listener is set again on every open so it always writes back
                // into this dialog's rest field; minutes are written without padding and seconds
                // go through Helper.getDigitalValues.
                minutesSecondsTextViewDialog.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String min = "" + minutesSecondsTextViewDialog.getMinutes();
                        String sec = Helper.getDigitalValues(minutesSecondsTextViewDialog.getSeconds());
                        workoutexerciserest.setText(min + ":" + sec);
                        minutesSecondsTextViewDialog.dismiss();
                    }
                });
            }
        };

        workoutexerciserest.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any blank field, or a sets value of zero or less, shows an error and keeps the
                // dialog open; the sets text is only parsed after the blank checks pass, because
                // the conditions short-circuit.
                if (workoutexercisesets.getText().toString().trim().isEmpty()
                    || workoutexercisereps.getText().toString().trim().isEmpty()
                    || workoutexerciserest.getText().toString().trim().isEmpty()
                    || Integer.valueOf(String.valueOf(workoutexercisesets.getText())) <= 0) {

                    Helper.showErrorMsgPopup("Please fill out every fields", activity);
                    return;
                }

                // Closing the keyboard and clearing focus before dismissing keeps the soft
                // keyboard from staying up over the list.
                Helper.closeKeyBoard(activity);
                workoutexercisereps.clearFocus();

                // This local target shadows the field of the same name; only the local is used
                // below.
                int target = Integer.parseInt(workoutexercisereps.getText().toString());
                if (target > 0) {

                    // The rest text is converted to a number of seconds, the unit stored as the
                    // row's breaklength.
                    long breaklength = Helper.getNumSecondsFrommmss(workoutexerciserest.getText().toString());

                    workoutexercisesets.clearFocus();
                    workoutexercisereps.clearFocus();
                    workoutexerciserest.clearFocus();
                    createworkoutexercisedialog.dismiss();

                    // UPDATE THE WORKOUT EXERCISE
                    workoutExerciseToEdit.setTarget(target);

                    workoutExerciseToEdit.setBreaklength(breaklength);

                    // Completed is reset to zero so progress counts again from the start against
                    // the new target.
                    workoutExerciseToEdit.setCompleted(0);

                    // Persists the edited entity, then notifyDataSetChanged redraws the rows with
                    // the new values.
                    workoutExerciseToEdit.update();

                    notifyDataSetChanged();
                }

                else {
                    // A target of zero or less is rejected and the dialog stays open so it can be
                    // corrected.
                    Helper.showErrorMsgPopup("Target needs to be greater than 0", activity);
                }

            }
        };

        // OnClick LISTENERS
        savenewworkoutexercise.setOnClickListener(clickListener);


    }

    public void setDate(Date d) {
        currentDate = d;
    }

    public void setInChallengeMode(boolean b) {
        inChallengeMode = b;
    }


    // int getCount()
    // returns the number of entries shown in the list
    @Override
    public int getCount() {
        // The count follows data, so reassigning data and notifying is enough to show added or
        // removed rows.
        return data.size();
    }

    // Object getItem(int position)
    // returns the workout exercise at the given position
    @Override
    public WorkoutExercise getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the database id, so ids are not stable across reorders.
        return position;
    }

    // View getView(int position, View convertView, ViewGroup parent)
    // Builds the row for the given position, reusing convertView and its holder when available
    // -- OPTIMIZATION -- RECYCLING(reusing of existing view but with the changes on it) view objects in order to reduce screen jitters

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any throwable from binding is rethrown unchanged through sneakyThrow.
        try {
            // ViewHolder buffers the evaluation of the layout elements
            // we want to minimize the calls to findViewById() on each row
            final ViewHolder holder;

            // used for recycling
            // If there is a reusable view, it is reused with its holder
            // If no view exists then, a new view is created with associated holder object
            if (convertView == null) {

                // inflate listitem_workoutexercise
                convertView = inflater.inflate(R.layout.listitem_workoutexercise, null);

                // create holder and populate
                holder = new ViewHolder(convertView);

                // store the holder in the view for reuse
                assert convertView != null;
                convertView.setTag(holder);

            } else {

                // reuse the fields that have already been accessed
                holder = (ViewHolder) convertView.getTag();

            }

            // A recycled view with no holder in its tag is returned as is, without binding.
            if (holder == null) {
                return convertView;
            }

            // use this item to extract screen field
            workoutexercise = getItem(position);

            if (workoutexercise != null) {

                // The row listeners set in ViewHolder read this field when clicked, so updating it
                // here keeps a recycled row's taps pointing at the item it now shows.
                holder.position = position;

                holder.name.setText(workoutexercise.getExercise().getName());

                holder.target.setText(workoutexercise.getTarget().toString());

                holder.breaklength.setText(Helper.stringFromTimeInterval1(workoutexercise.getBreaklength()));

                exercise = workoutexercise.getExercise();

                // THUMBNAIL FROM THE EXERCISE VIDEO FOR THE SELECTED GENDER
                int videoid = App.setting.getGender().equals("female") ? AppSpecificConstants.builtin_exercises_ids_f.get(exercise.getVideo_f()) : AppSpecificConstants.builtin_exercises_ids_m.get(exercise.getVideo_m());

                // An android.resource URI addresses the raw resource by id inside this app's
                // package.
                Uri videoURI = Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoid);

                if (videoURI != null) {
                    // A new retriever is made for each bind and released right after its frame is
                    // read.
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(activity, videoURI);

                    // The time is in microseconds, so 1000000 asks for the frame nearest to one
                    // second into the video.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST);
                    holder.imageview.setImageBitmap(bitmap);

                    mediaMetadataRetriever.release();
                }

                // Recycled rows are reset to enabled, clickable and the white selector background
                // so earlier state does not carry over.
                holder.itemView.setEnabled(true);
                holder.itemView.setClickable(true);
                holder.itemView.setBackgroundResource(R.drawable.selector_bg_white);

                exercise = null;

            }

        } catch (Throwable th) {
            // The rethrow keeps the original exception type while getView declares no checked
            // exceptions.
            throw sneakyThrow(th);
        }

        return convertView;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as is; the return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    /**
     * Made once per inflated row; its visibility choices and listeners are fixed at that point and
     * are not changed when the row is recycled.
     */
    class ViewHolder {
        View itemView;
        TextView name;
        ImageView imageview;
        TextView target;
        TextView breaklength;
        TextView total;
        ImageButton favorite;
        ImageButton option;

        int position;

        View.OnClickListener clickListener;


        ViewHolder(final View baseview) {
            itemView = baseview;
            // TITLE
            name = (TextView) baseview.findViewById(R.id.title);

            imageview = (ImageView) baseview.findViewById(R.id.image);

            target = (TextView) baseview.findViewById(R.id.target);

            breaklength = (TextView) baseview.findViewById(R.id.breaklength);

            total = (TextView) baseview.findViewById(R.id.total);

            // FAVORITE
            favorite = (ImageButton) baseview.findViewById(R.id.favorite);
            // INVISIBLE IN EXERCISE LIST
            favorite.setVisibility(View.GONE);

            option = (ImageButton) baseview.findViewById(R.id.option);

            // SHOW OPTIONS FOR EACH WORKOUTEXERCISE BASED ON WHETHER : USER IS IN CHALLENGE MODE OR NOT, OR USER IS IN BUILTIN OR CUSTOM WORKOUT
            if (!inChallengeMode && workout.getCustom()) {
                option.setVisibility(View.VISIBLE);
            } else {
                option.setVisibility(View.GONE);
            }

            // Only custom workouts are made interactive
            if (workout.getCustom()) {
                // In custom workouts the row tap opens the editor even in challenge mode; only the
                // option button depends on challenge mode.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWorkoutExerciseDialog(position, baseview);
                    }
                };

                option.setOnClickListener(clickListener);

                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editWorkoutExercise(getItem(position));
                    }
                };

                baseview.setOnClickListener(clickListener);
            }

        }
    }

    /**
     * Menu entries are matched to the switch cases by index, so the item list and the cases must
     * stay in the same order.
     */
    private void showWorkoutExerciseDialog(int position, View baseview) {

        final WorkoutExercise workoutexercise = getItem(position);

        dialoglistitems = Arrays.asList("View Description", "Edit", "Add A Note", "View Notes", "Move Up", "Move Down", "Delete");

        // The cast needs activity to be an AppCompatActivity, which the constructor's parameter
        // type ensures.
        options_dialog = Dialogs.listviewDialog(workoutexercise.getExercise().getName(), dialoglistitems, (AppCompatActivity) activity, R.layout.listitem_dialoglist);
        dialog_list_listView = (ListView) options_dialog.findViewById(R.id.dialog_listview);
        dialog_list_listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                options_dialog.dismiss();
                switch (position) {
                    case 0:
                        viewExerciseDescription(workoutexercise);
                        break;
                    case 1:
                        editWorkoutExercise(workoutexercise);
                        break;
                    case 2:
                        addNote(workoutexercise);
                        break;
                    case 3:
                        viewNotes(workoutexercise);
                        break;
                    case 4:
                        moveWorkoutExerciseUpOrDown(workoutexercise, "up");
                        break;
                    case 5:
                        moveWorkoutExerciseUpOrDown(workoutexercise, "down");
                        break;
                    case 6:
                        deleteWorkoutExercise(workoutexercise);
                        break;
                }

            }
        });

        options_dialog.show();
    }


    protected void viewExerciseDescription(WorkoutExercise workoutexercise) {

        Exercise exercise = workoutexercise.getExercise();
        Intent intent = new Intent(activity, ViewExerciseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The exercise is passed as JSON built with Gson, along with a flag saying no new exercise
        // is being created.
        intent.putExtra("exercise", new Gson().toJson(exercise));
        intent.putExtra("isInCreatingNewExercise", false);
        activity.startActivity(intent);
    }

    protected void editWorkoutExercise(WorkoutExercise workoutexercise) {

        // The entity is kept so the dialog's save listener knows which row to update.
        workoutExerciseToEdit = workoutexercise;

        workoutexercisename.setText(workoutExerciseToEdit.getExercise().getName());

        workoutexercisereps.setText(workoutExerciseToEdit.getTarget().toString());

        workoutexerciserest.setText(Helper.stringFromTimeInterval1(workoutExerciseToEdit.getBreaklength()));

        createworkoutexercisedialog.show();
        // Focus and select-all on reps let the new target be typed straight away.
        workoutexercisereps.requestFocus();
        workoutexercisereps.selectAll();
    }

    protected void deleteWorkoutExercise(WorkoutExercise workoutexercise) {
        // After the delete, the workout's cached list is reset so the reload no longer contains
        // the deleted row.
        workoutexercise.delete();

        workout.resetWorkoutExerciseList();
        data = workout.getWorkoutExerciseList();
        notifyDataSetChanged();
        ((WorkoutExercisesActivity) activity).checkIfListIsEmpty(data);
    }

    /**
     * Moves a row by swapping database ids with its neighbour. For example, moving up the row at
     * index 2 with id 17 when index 1 has id 12 gives offset -1 and finalindex 1; the neighbour is
     * reloaded, given id 17 and reinserted, and the moved row is reinserted under id 12.
     */
    private void moveWorkoutExerciseUpOrDown(WorkoutExercise workoutExerciseToMove, String upOrDown) {

        int offset;

        if (upOrDown.equals("up")) {
            offset = -1;
        } else {
            offset = 1;
        }

        List<WorkoutExercise> workoutExerciseList = workout.getWorkoutExerciseList();

        long initialid = workoutExerciseToMove.getId();

        int initialindex = workoutExerciseList.indexOf(workoutExerciseToMove);

        int finalindex = initialindex + offset;

        // Moving the first row up or the last row down goes out of range and does nothing.
        if (finalindex < 0 || finalindex >= workoutExerciseList.size()) {

            return;
        }

        long finalid = workoutExerciseList.get(finalindex).getId();

        // The moved row is deleted first so its id is free for the neighbour.
        workoutExerciseToMove.delete();

        // The neighbour is reloaded by its id so a full copy can be reinserted under the other
        // key.
        WorkoutExercise workoutExerciseToSwap = workoutExerciseDao.load(finalid);

        workoutExerciseToSwap.setId(initialid);

        // The neighbour's old key is deleted before any insert so that neither insert meets an
        // existing key.
        workoutExerciseDao.deleteByKey(finalid);

        workoutExerciseDao.insert(workoutExerciseToSwap);

        workoutExerciseToMove.setId(finalid);

        workoutExerciseDao.insert(workoutExerciseToMove);

        // REFRESH THE LIST, and hand it to the activity as delete does
        workout.resetWorkoutExerciseList();
        data = workout.getWorkoutExerciseList();
        notifyDataSetChanged();
        ((WorkoutExercisesActivity) activity).checkIfListIsEmpty(data);
    }

    private void viewNotes(WorkoutExercise workoutexercise) {

        Exercise exercise = workoutexercise.getExercise();

        Intent intent = new Intent(activity, ViewNotesActivity.class);
        // The exercise id goes under the key exerciseid for the notes screen.
        intent.putExtra("exerciseid", exercise.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    private void addNote(WorkoutExercise workoutexercise) {
        Exercise exercise = workoutexercise.getExercise();
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("exerciseId", exercise.getId());
        intent.putExtra("exerciseName", exercise.getName());
        intent.putExtra("existingNote", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code lets WorkoutExercisesActivity pick out this result when the note screen
        // returns.
        activity.startActivityForResult(intent, WorkoutExercisesActivity.ADDNOTETOEXERCISE_REQUEST);
    }

}
