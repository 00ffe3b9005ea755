/*
 * Hosts ExercisesFragment in main_container and starts billing setup, so ParentActivity's purchase
 * state is filled in while the fragment is shown. onCreate commits the fragment with a back-stack
 * entry. The toolbar back button and the system back key both go through onBackPressed, which
 * finishes the activity when its counted back stack is empty and pops one entry otherwise.
 */
package com.norrovex.pullups.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.fragments.ExercisesFragment;

public class SelectExerciseActivity extends ParentActivity {

    private ImageButton backbutton;
    private Toolbar toolbar;
    protected View.OnClickListener clickListener;
    private FragmentManager fragmentManager;
    protected DaoSession daoSession;

    protected long workoutid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selectexercise);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0, 0);
        backbutton = (ImageButton) toolbar.findViewById(R.id.back_button);

        fragmentManager = this.getSupportFragmentManager();

        // Starts asynchronous billing setup; inventory results arrive later and are announced by
        // the billing-ready broadcast.
        setupBilling();

        ExercisesFragment exercisesFragment = new ExercisesFragment();

        // TRANSIT_NONE shows the fragment with no animation, and the entry is named
        // "ExercisesFragment" on the back stack.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(R.id.main_container, exercisesFragment)
                .addToBackStack("ExercisesFragment")
                .commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        backbutton.setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // A count of zero finishes the activity; any other count pops the most recent entry.
        int count = getFragmentManager().getBackStackEntryCount();

        switch (count){

            case 0: finish();
                break;

            default:

                getFragmentManager().popBackStack();

                break;
        }

    }


}
