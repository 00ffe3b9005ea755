/*
 * Lists the stored challenges and shows how many workouts of each have been completed. The count
 * is recomputed from the workout table on every resume and whenever the local broadcast
 * "challenges-loading-completed" arrives. The receiver is created in onCreate, registered in
 * onCreateView and unregistered in onDestroy. The adapter keeps the same list instance throughout,
 * and reloads change that list in place.
 */
package com.norrovex.pullups.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.adapters.ChallengesListAdapter;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.ChallengeDao;
import com.norrovex.pullups.dao.Workout;
import com.norrovex.pullups.dao.WorkoutDao;
import com.norrovex.pullups.dao.WorkoutExerciseDao;
import com.norrovex.pullups.helpers.Helper;

import java.util.Date;
import java.util.List;

public class ChallengesFragment extends ParentFragment {

    private ChallengeDao challengeDao;
    private ChallengesListAdapter challengesListAdapter;
    private WorkoutDao workoutDao;
    private WorkoutExerciseDao workoutExerciseDao;
    private List<Challenge> challengeList;
    protected LinearLayout footer_loading;
    protected ListView listview1;
    protected View.OnClickListener clickListener;
    private Date todaysDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any matching broadcast reruns onResume, which resets today's date and recounts
                // every challenge.
                onResume();
            }
        };
        title = App.appExerciseTypeCaps + " Challenges";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(R.layout.fragment_challenges, inflater, container, savedInstanceState);
        addHeaderButton.setVisibility(View.VISIBLE);
        listview1 = (ListView) rootView.findViewById(R.id.listview1);
        footer_loading = (LinearLayout) inflater.inflate(R.layout.footer_loading, null);
        challengeDao = daoSession.getChallengeDao();
        workoutDao = daoSession.getWorkoutDao();
        workoutExerciseDao = daoSession.getWorkoutExerciseDao();
        // The adapter is given this exact list object. Later reloads clear it and refill it rather
        // than replacing it, so the adapter sees the new rows.
        challengeList = challengeDao.queryBuilder().orderAsc(ChallengeDao.Properties.Id).list();
        challengesListAdapter = new ChallengesListAdapter(this, challengeList);
        listview1.setAdapter(challengesListAdapter);
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("challenges-loading-completed"));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        todaysDate = Helper.getDateWithZeroTime(new Date());
        loadOrReloadListView();
    }

    /**
     * For each challenge, the workouts whose challenge id matches are counted if completed. For
     * example, 5 workouts with 3 completed store 3 in dayscompleted, and the row is written back
     * with update().
     */
    private void loadOrReloadListView() {
        //Recount the completed days of each challenge before reloading the list
        challengeList.clear();
        challengeList.addAll(challengeDao.queryBuilder().orderAsc(ChallengeDao.Properties.Id).list());
        for (Challenge challenge : challengeList) {
            int daysCompleted = 0;
            List<Workout> workoutList = workoutDao.queryBuilder().where(WorkoutDao.Properties.Challengeid.eq(challenge.getId())).list();
            for (Workout workout : workoutList) {
                if (workout.getCompleted()) {
                    daysCompleted++;
                }
            }
            challenge.setDayscompleted(daysCompleted);
            challenge.update();
        }

        challengeList.clear();
        // The list is read again after all the updates, so it holds the rows as stored, before the
        // adapter is told that its data changed.
        challengeList.addAll(challengeDao.queryBuilder().orderAsc(ChallengeDao.Properties.Id).list());
        challengesListAdapter.notifyDataSetChanged();
        // The loading footer is hidden once the number of stored challenges equals the length of
        // builtin_challenges_length. For example, if that array has 4 entries, it is hidden when 4
        // challenges are stored.
        if (challengeList.size() == AppSpecificConstants.builtin_challenges_length.length) {
            footer_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears whatever click handler the header add button has while the fragment is paused.
        addHeaderButton.setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy() so that a late broadcast cannot
        // call onResume on a destroyed fragment.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }
}
