/*
 * Lets the user pick one or more custom workout templates and copy them onto the date passed in
 * the "currentdate" extra. onCreate loads every workout flagged custom, ordered by id, into a
 * WorkoutListAdapter in selection mode. temporarlySaveWorkout toggles a row's workout in
 * savedworkoutlist and recolours the row. The done button copies each selected template into a new
 * non-custom Workout and copies its WorkoutExercise rows onto it. It then returns RESULT_OK and
 * finishes.
 */
package com.norrovex.pullups.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.WorkoutListAdapter;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExercise;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectWorkoutActivity extends ParentActivity {

    private LinearLayout main_container;
    private Toolbar toolbar;
    private TextView toolbar_title;
    /**
     * Hides ParentActivity's field of the same name; both are set to this during onCreate.
     */
    private Activity activity;
    private ImageButton backbutton;
    private ImageButton menubutton;
    private View.OnClickListener clickListener;
    private AbsListView.OnScrollListener scrollListener;
    private ListView listview1;
    private ListView workouts_listview;
    private LayoutInflater inflater;
    private Date currentDate;
    private DaoSession daoSession;
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;
    private String classname;
    private Workout workout;
    private long workoutid;
    private ImageButton doneHeaderButton;
    private String action;
    private SearchView.OnCloseListener searchOncloseListener;
    private List<Workout> workoutList;
    /**
     * Selected templates in the order they were tapped; the toggle in temporarlySaveWorkout keeps
     * each one in the list at most once.
     */
    private List<Workout> savedworkoutlist;
    private WorkoutListAdapter workoutlistadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selectworkout);

        activity = this;
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Select Workout");
        menubutton = (ImageButton) this.findViewById(R.id.menu_button);
        menubutton.setVisibility(View.GONE);
        backbutton = (ImageButton) this.findViewById(R.id.back_button);
        backbutton.setVisibility(View.VISIBLE);

        doneHeaderButton = (ImageButton) toolbar.findViewById(R.id.done_headerbutton);
        doneHeaderButton.setVisibility(View.VISIBLE);

        main_container = (LinearLayout) this.findViewById(R.id.main_container);

        workouts_listview = (ListView) this.findViewById(R.id.listview);

        daoSession = App.getDaoSession();

        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();

        savedworkoutlist = new ArrayList<>();

        Intent intent = getIntent();
        // A missing extra gives -1, which is one millisecond before the epoch.
        currentDate = new Date(intent.getLongExtra("currentdate", -1));

        // Only custom workouts are offered; copies made here are saved with custom false, so they
        // never appear in this list.
        workoutList =  workoutDao.queryBuilder()
                .where(WorkoutDao.Properties.Custom.eq(true))
                .orderAsc(WorkoutDao.Properties.Id)
                .list();

        workoutlistadapter = new WorkoutListAdapter(null, this, (ArrayList) workoutList);
        // Selection mode and the date are set before the adapter is attached to the list.
        workoutlistadapter.setInSelectionMode(true);
        workoutlistadapter.setDate(currentDate);
        workouts_listview.setAdapter(workoutlistadapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);


        scrollListener = null;

        clickListener = null;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing selected, a toast is shown and the activity stays open.
                if (savedworkoutlist.size() > 0) {
                    insertSelectedWorkoutsIntoDB();
                } else {
                    Toast.makeText(activity, "Please select at least one workout to add", Toast.LENGTH_LONG).show();
                }

            }
        };
        doneHeaderButton.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both listeners are removed while paused and rebuilt in onResume.
        doneHeaderButton.setOnClickListener(null);
        backbutton.setOnClickListener(null);
    }

    public void temporarlySaveWorkout(int position, View view){

        // position must be a valid index into workoutList; a null entry is ignored.
        Workout tempworkout = workoutList.get(position);

        if (tempworkout != null){

            // contains uses Workout's equals, so tapping the same row twice deselects it and
            // restores the transparent selector background.
            if (savedworkoutlist.contains(tempworkout)){
                savedworkoutlist.remove(tempworkout);
                view.setBackground(Helper.getDrawable(activity, R.drawable.selector_transparent));
            } else {
                savedworkoutlist.add(tempworkout);
                view.setBackgroundColor(Helper.getColor(activity, R.color.lightsilver));
            }
        }

    }

    private void insertSelectedWorkoutsIntoDB(){

        for (Workout wktemp: savedworkoutlist){

            // Each selected template becomes a new Workout row; the template itself is not
            // changed.
            Workout workoutobject = new Workout();

            // The lock state copies the user's current pro unlock, not the template's value.
            workoutobject.setUnlocked(App.setting.getUnlocked());

            workoutobject.setCustom(false);
            // Links the copy back to its template by the template's id.
            workoutobject.setCustomworkoutid(wktemp.getId());
            workoutobject.setName(wktemp.getName());
            workoutobject.setRepeatdays(wktemp.getRepeatdays());
            workoutobject.setStarted(false);
            workoutobject.setCompleted(false);
            workoutobject.setChronotimeelapsed(0L);
            // Progress starts empty: a zero duration string and 0 ms elapsed.
            workoutobject.setDuration("00:00:00");
            workoutobject.setUploaded(false);
            workoutobject.setHaschanged(false);
            workoutobject.setDate(currentDate);
            // The date is stored both as a Date and as the helper's formatted string.
            workoutobject.setFormateddate(Helper.formatDateToMMddyyyy(currentDate));
            
            // insert returns the new row id, which the exercise copies below use as their workout
            // id.
            long workoutid = workoutDao.insert(workoutobject);

            // copy every exercise of the selected workout onto the new workout
            List<WorkoutExercise> workoutExerciseList = wktemp.getWorkoutExerciseList();
            for (WorkoutExercise workoutExercise : workoutExerciseList){

                WorkoutExercise workoutExerciseObject = new WorkoutExercise();

                workoutExerciseObject.setWorkoutid(workoutid);
                // The exercise id comes from the template exercise's related Exercise, which must
                // be non-null.
                workoutExerciseObject.setExerciseid(workoutExercise.getExercise().getId());
                workoutExerciseObject.setTarget(workoutExercise.getTarget());
                // Completion, duration and elapsed time are copied as they are in the template,
                // not reset.
                workoutExerciseObject.setCompleted(workoutExercise.getCompleted());
                workoutExerciseObject.setBreaklength(workoutExercise.getBreaklength());
                workoutExerciseObject.setDuration(workoutExercise.getDuration());
                workoutExerciseObject.setChronotimeelapsed(workoutExercise.getChronotimeelapsed());
                // Every copied exercise takes the target date, not the template's date.
                workoutExerciseObject.setDate(currentDate);
                workoutExerciseObject.setExercise(workoutExercise.getExercise());
                
                workoutExerciseDao.insert(workoutExerciseObject);

            }

        }

        Intent resultIntent = new Intent();
        // The result intent carries no extras; the caller learns only that the screen ended with
        // RESULT_OK.
        this.setResult(Activity.RESULT_OK, resultIntent);
        finish();

        Toast.makeText(activity, "Workout Added", Toast.LENGTH_SHORT).show();

    }


}
