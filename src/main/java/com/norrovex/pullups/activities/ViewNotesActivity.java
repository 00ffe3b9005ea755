/*
 * Hosts a notes screen made of a list fragment and a detail fragment, arranged by whichever layout
 * is inflated. When the layout has a detail container, the list sits in a drawer held open, and
 * the detail pane is shifted right by the drawer's width and narrowed to fill the rest of the
 * screen. Otherwise the one container holds the list, and onItemSelected replaces it with the
 * note's detail, sliding in, on the back stack. An optional exercise id from the intent is handed
 * to the list fragment.
 */
package com.norrovex.pullups.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.NoteDao;
import com.norrovex.pullups.fragments.NoteDetailFragment;
import com.norrovex.pullups.fragments.NoteLeftMenuFragment;
import com.norrovex.pullups.helpers.Helper;

import java.util.Date;

public class ViewNotesActivity extends ParentActivity {

    private static String _ID = "_id";
    private Toolbar toolbar;

    private FragmentManager fragmentManager;
    private NoteLeftMenuFragment leftMenuFragment;
    private NoteDetailFragment detailFragment;

    public TextView profilename;

    private LayoutInflater inflater;
    private ImageButton backbutton;

    private View.OnClickListener clickListener;

    private ImageButton menubutton;

    private DrawerLayout mDrawerLayout;
    /**
     * Drawer width in pixels, read once on the first resume; used both to shift and to narrow the
     * detail pane.
     */
    private int menuwidth;
    private FrameLayout leftmenufragment_container;
    private FrameLayout detailfragment_container;
    private ListView menu_listview;

    private FrameLayout menu_header;

    private LinearLayout layout_container;

    private boolean twoPanels = false;
    /**
     * Makes the width read and first resize happen only on the first resume.
     */
    private boolean firstOpening = true;
    /**
     * Stays -1 when the intent carries no exercise id.
     */
    private long exerciseid = -1;

    private TextView toolbar_title;
    private DaoSession daoSession;
    private NoteDao noteDao;
    private Activity activity;
    private View leftmenu;
    private Long current_noteId;
    /**
     * Set on every resume.
     */
    public Date lasttimeviewed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Long exerciseidExtra = intent.getLongExtra("exerciseid", -1L);
            // Only a real id replaces the default, so the list fragment gets -1 when the extra is
            // absent.
            if (exerciseidExtra != -1) {
                exerciseid = exerciseidExtra;
            }
        }
        activity = this;
        // Phones are locked to portrait; tablets keep free rotation.
        if (!Helper.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_notes);

        daoSession = App.getDaoSession();
        noteDao = daoSession.getNoteDao();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setContentInsetsAbsolute(0,0);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Notes");

        setSupportActionBar(toolbar);

        layout_container = (LinearLayout) findViewById(R.id.layout_container);
        leftmenufragment_container = (FrameLayout) findViewById(R.id.leftmenufragment_container);
        detailfragment_container = (FrameLayout) findViewById(R.id.detailfragment_container);

        fragmentManager = getSupportFragmentManager();

        // Two-pane mode is decided by whether the inflated layout has a detail container. The
        // drawer is locked open, and a transparent scrim keeps the detail pane from being dimmed.
        if (detailfragment_container != null) {
            //in two pane mode
            twoPanels = true;
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        }

        //Add the fragments
        leftMenuFragment = new NoteLeftMenuFragment();
        Bundle args1 = new Bundle();
        args1.putBoolean("twoPanels", twoPanels);
        args1.putLong("exerciseid", exerciseid);
        leftMenuFragment.setArguments(args1);
        // The list fragment is always placed and learns the mode and exercise id through its
        // arguments.
        fragmentManager.beginTransaction().replace(R.id.leftmenufragment_container, leftMenuFragment).commit();

        if (twoPanels) {
            //make detail fragment visible
            detailFragment = new NoteDetailFragment();
            Bundle args2 = new Bundle();
            // noteId -1 starts the two-pane detail with no note chosen.
            args2.putLong("noteId", -1);
            args2.putBoolean("twoPanels", twoPanels);
            detailFragment.setArguments(args2);
            fragmentManager.beginTransaction().replace(R.id.detailfragment_container, detailFragment).commit();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (twoPanels) {
            // The drawer is reopened on every resume in two-pane mode.
            mDrawerLayout.openDrawer(Gravity.LEFT);
            if (firstOpening) {
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) leftmenufragment_container.getLayoutParams();
                menuwidth = params.width;
                resizeDetailView();
                firstOpening = false;
            }
            // Example: a 320 px menu moves the detail pane to start at x = 320, just right of the
            // drawer.
            detailfragment_container.setTranslationX(menuwidth);
        }
        lasttimeviewed = new Date();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (twoPanels) {
            // Clears any drawer listener while paused.
            mDrawerLayout.setDrawerListener(null);
        }
    }

    public void onItemSelected(long noteid) {

        detailFragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putLong("noteId", noteid);
        current_noteId = noteid;
        args.putBoolean("twoPanels", twoPanels);
        detailFragment.setArguments(args);
        if (twoPanels) {
            fragmentManager.beginTransaction().replace(R.id.detailfragment_container, detailFragment).commit();
            // Running the transaction now makes the new fragment's view child 0 of the container,
            // which resizeDetailView reads right after.
            fragmentManager.executePendingTransactions();
            resizeDetailView();
        } else {
            // The four animations slide the detail in from the right and the list out to the left,
            // and reverse this when the back stack pops.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(R.id.leftmenufragment_container, detailFragment)
                    .addToBackStack(null).commit();
        }
    }

    public void resizeDetailView() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) detailfragment_container.getChildAt(0).getLayoutParams();
        // Example: a 1200 px wide screen with a 320 px menu gives the detail view 880 px.
        lp.width = (Helper.getScreenSize().x - menuwidth);
        detailfragment_container.getChildAt(0).setLayoutParams(lp);
    }

}
