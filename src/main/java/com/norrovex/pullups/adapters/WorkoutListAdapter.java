/*
 * Shows workouts in a ListView and handles the actions a user can take on each row. Every row sums
 * the targets and break lengths of the workout's exercises, shows the repeat days, and sets the
 * lock and options icons from the global unlock setting and the workout's own flags. Tapping a row
 * either hands the pick to a selection screen or opens the exercises screen, unless the workout is
 * locked, in which case a purchase popup is shown. The options button opens a list dialog whose
 * entries rename, edit, delete or share a custom workout, or only view a built-in one. Data access
 * goes through DAOs taken from the app-wide session in the constructor.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.activities.SelectWorkoutActivity;
import com.norrovex.pullups.activities.WorkoutExercisesActivity;
import com.norrovex.pullups.customviews.MinutesSecondsTextViewDialog;
import com.norrovex.pullups.customviews.TargetTextViewDialog;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Exercise;
import com.norrovex.pullups.dao.ExerciseDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.fragments.WorkoutsFragment;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WorkoutListAdapter extends BaseAdapter {

    protected DaoSession daoSession;
    protected WorkoutDao workoutDao;
    protected WorkoutExerciseDao workoutExerciseDao;
    private ExerciseDao exerciseDao;
    /**
     * Held by reference, not copied, so deleteWorkout removing an item also changes the caller's
     * list.
     */
    protected ArrayList<Workout> workoutlist;

    protected WorkoutExercise workoutexercise;
    protected List<WorkoutExercise> workoutexerciselist ;
    protected Exercise exercise;
    private Workout workoutToAddTo;
    /**
     * Scratch field for the row being bound in getView; it is set back to null after each row.
     */
    protected Workout workout;

    protected Activity activity;
    /**
     * Set only when the constructor gets a null activity. The rename, delete, share and locked-tap
     * paths cast this field, so they need that constructor form.
     */
    protected Fragment fragment;
    protected LayoutInflater inflater;
    protected View.OnClickListener clickListener;

    private TargetTextViewDialog targetTextViewDialog;
    private MinutesSecondsTextViewDialog minutesSecondsTextViewDialog;

    private Button savenewworkoutexercise;
    private Dialog createworkoutexercisedialog;
    private Dialog options_dialog;
    private boolean iscustomworkout;
    private boolean inSelectionMode;

    private TextView workoutexercisename,workoutexercisesets,workoutexercisereps,workoutexerciserest;
    /**
     * Running totals for one row; getView zeroes them before summing each workout.
     */
    private int target = 0;
    private int breaklength = 0;
    private int total = 0;
    private Date todaysDate,currentDate;
    private WorkoutExercise workoutExerciseToEdit;

    public List<String> dialoglistitems;
    public ListView dialog_list_listView;




    /**
     * Either activity or f must be non-null. A non-null activity wins, and fragment then stays
     * null.
     */
    public WorkoutListAdapter(Fragment f, AppCompatActivity activity, ArrayList<Workout> workouts) {
        this.workoutlist = workouts;
        daoSession = App.getDaoSession();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
        exerciseDao = daoSession.getExerciseDao();
        todaysDate = Helper.getDateWithZeroTime(new Date());


        if(activity != null) {
            this.activity = activity;
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }else {
            this.activity = f.getActivity();
            this.fragment = f;
            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
    }

    public void setDate(Date date) {
        this.currentDate = date;
    }
    public void setIsCustomWorkout(boolean custom) {
        this.iscustomworkout = custom;
    }
    /**
     * Read when a row view is inflated and when a row is tapped, so it should be set before the
     * list first draws its rows.
     */
    public void setInSelectionMode(boolean inSelection) {
        this.inSelectionMode = inSelection;
    }


    @Override
    public int getCount() {
        return workoutlist.size();
    }

    @Override
    public Workout getItem(int position) {
        return workoutlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the database ids, which is why hasStableIds can return true.
        return workoutlist.get(position).getId();
    }

    public boolean hasStableIds(){
        return true;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // The layout is picked only when a view is first inflated. A recycled view keeps the
        // layout it was built with, even if selection mode changes later.
        if(convertView == null) {
            if(inSelectionMode) {
                convertView = inflater.inflate(R.layout.listitem_selectworkout, null);
            }else {
                convertView = inflater.inflate(R.layout.listitem_workout, null);
            }
            // The holder wires its click listeners once per inflated view and is reused through
            // the view tag.
            holder = new ViewHolder(convertView);
            assert convertView != null;
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (holder != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            workout = getItem(position);
            // The holder's listeners read this field when tapped, so updating it here makes a
            // recycled view act on the row it now shows.
            holder.position = position;

            if (workout != null) {
                if(workout.getCustom()) {
                    holder.option.setVisibility(View.VISIBLE);
                } else {
                    holder.option.setVisibility(View.GONE);
                }
                // Copied into a fresh list so the loop below reads a snapshot of the workout's
                // exercises.
                workoutexerciselist = new ArrayList<>();
                workoutexerciselist.addAll(workout.getWorkoutExerciseList());

                target = 0;
                breaklength = 0;
                total = 0;
                holder.name.setText(workout.getName());
                holder.intensity.setText(workout.getIntensity());

                // A null or empty value gives "Repeat: None". Otherwise Helper turns the stored
                // day numbers into names.
                if(workout.getRepeatdays() != null && !workout.getRepeatdays().isEmpty()) {
                    String days = Helper.getDaysNamesFromDaysNums(workout.getRepeatdays());
                    holder.repeatdays.setText("Repeat: " + days);
                } else {
                    holder.repeatdays.setText("Repeat: None");
                }

                // With the global unlock on, the lock icon is always hidden. Without it, custom
                // workouts get the options button and no lock, and built-in workouts show the lock
                // unless that workout is unlocked on its own.
                if(App.setting.getUnlocked()) {
                    holder.lock.setVisibility(View.GONE);
                    if(workout.getCustom()) {
                        holder.option.setVisibility(View.VISIBLE);
                    } else {
                        holder.option.setVisibility(View.GONE);
                    }
                } else {
                    if (workout.getCustom()) {
                        holder.lock.setVisibility(View.GONE);
                        holder.option.setVisibility(View.VISIBLE);
                    } else {
                        holder.option.setVisibility(View.GONE);
                        if (workout.getUnlocked()) {
                            holder.lock.setVisibility(View.GONE);
                        } else {
                            holder.lock.setVisibility(View.VISIBLE);
                        }
                    }

                }


                // For example, exercises with targets 10 and 8 and break lengths 60 and 90 show a
                // target of "18", and 150 is passed to Helper for formatting.
                if(workoutexerciselist.size() > 0) {
                    for(WorkoutExercise we : workoutexerciselist) {
                        target += we.getTarget();
                        breaklength += we.getBreaklength();
                    }
                    holder.target.setText("" + target);
                    holder.breaklength.setText(Helper.stringFromTimeInterval1(breaklength));
                } else {
                    holder.name.setText(workout.getName());
                    holder.target.setText("0");
                    holder.breaklength.setText("0:00");
                }

                workout = null;
            }

        }

        return convertView;

    }

    /**
     * Caches the row's child views and owns its two click listeners. Both listeners read the
     * holder's position field, which getView keeps current.
     */
    class ViewHolder {

        TextView name;
        TextView target;
        TextView breaklength;
        TextView total;
        TextView intensity;
        TextView repeatdays;

        ImageButton option;
        ImageView lock;

        View.OnClickListener clickListener;

        View itemView;
        int position;

        ViewHolder(final View baseview) {
            itemView = baseview;
            name = (TextView) baseview.findViewById(R.id.title);
            target = (TextView) baseview.findViewById(R.id.target);
            breaklength = (TextView) baseview.findViewById(R.id.breaklength);
            total = (TextView) baseview.findViewById(R.id.total);
            intensity = (TextView) baseview.findViewById(R.id.intensity);
            repeatdays = (TextView) baseview.findViewById(R.id.repeatdays);
            option = (ImageButton) baseview.findViewById(R.id.option);
            // Shown here by default; getView then sets its final visibility for each row.
            option.setVisibility(View.VISIBLE);
            lock = (ImageView) baseview.findViewById(R.id.lock);

            // Options button: opens the action dialog for this row's workout.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWorkoutDialog(position,baseview);
                }
            };
            option.setOnClickListener(clickListener);

            // Whole-row tap. In selection mode the activity must be a SelectWorkoutActivity.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap picks or unpicks the row in SelectWorkoutActivity.
                    if(inSelectionMode) {
                        ((SelectWorkoutActivity) activity).temporarlySaveWorkout(position, v);
                        return;
                    }
                    // When nothing is unlocked the workout's own flag decides. A locked tap needs
                    // the fragment's activity to be a HomeActivity.
                    Workout theWorkout = workoutlist.get(position);
                    if(App.setting.getUnlocked()) {
                        goToWorkoutExercisesActivity(theWorkout);
                    }  else {
                        if(theWorkout.getUnlocked()) {
                            goToWorkoutExercisesActivity(theWorkout);
                        } else {
                            ((HomeActivity)fragment.getActivity()).showBuyingPopup();
                        }
                    }

                }
            };
            itemView.setOnClickListener(clickListener);

        }
    }

    /**
     * The dialog entries depend on iscustomworkout, which is set by the caller and is not read
     * from the workout itself. Custom mode offers four actions; otherwise only viewing is offered.
     */
    private void showWorkoutDialog(int position,View baseview) {
        final Workout workout = workoutlist.get(position);
        if(iscustomworkout) {
            dialoglistitems = Arrays.asList("Change Name","Add/Remove Exercises","Delete Workout","Share Workout");
        } else {
            dialoglistitems = Arrays.asList("View Workout");
        }


        options_dialog = Dialogs.listviewDialog(workout.getName(),dialoglistitems,(AppCompatActivity) activity,R.layout.listitem_dialoglist);
        dialog_list_listView = (ListView) options_dialog.findViewById(R.id.dialog_listview);
        dialog_list_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                options_dialog.dismiss();
                if(iscustomworkout) {
                    // The cases match the items by index, so the order of dialoglistitems and
                    // these cases must change together.
                    switch (position) {
                        case 0: //change workout name
                            changeName(workout);
                            break;
                        case 1: //add or remove exercise
                            goToWorkoutExercisesActivity(workout);
                            break;
                        case 2: //Delete workout
                            deleteWorkout(workout);
                            break;
                        case 3: //share workout
                            ((WorkoutsFragment)fragment).showShareDialog(workout);
                            break;

                    }
                } else {
                    switch (position) {
                        case 0: //view workout
                            goToWorkoutExercisesActivity(workout);
                            break;

                    }
                }

            }
        });
        options_dialog.show();

    }

    /**
     * Toggles the keyboard before the fragment's rename dialog opens.
     */
    private void changeName(Workout workout) {
        Helper.toggleKeyboard(fragment.getActivity());
        ((WorkoutsFragment)fragment).showCreateOrEditWorkoutDialog(workout);

    }

    /**
     * The screen gets the workout only through its id, under the extra key "workoutid".
     */
    private void goToWorkoutExercisesActivity(Workout workout) {
        final Intent intent = new Intent(activity,WorkoutExercisesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("workoutid", workout.getId());
        activity.startActivity(intent);

    }


    /**
     * Removes the workout's exercise rows, then the workout row, then the list entry, and
     * refreshes the view. Last, the fragment checks whether the list is now empty.
     */
    private void deleteWorkout(Workout workout) {
        // Runs as one bulk delete query on rows whose workout id matches, without detaching any
        // cached WorkoutExercise objects.
        workoutExerciseDao.queryBuilder().where(WorkoutExerciseDao.Properties.Workoutid.eq(workout.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        workout.delete();
        workoutlist.remove(workout);
        notifyDataSetChanged();
        ((WorkoutsFragment)fragment).checkIfListIsEmpty();
    }

}
