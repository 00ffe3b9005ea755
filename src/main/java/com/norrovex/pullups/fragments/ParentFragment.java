/*
 * Gives every screen fragment a shared setup step: it inflates the fragment's own layout, fetches
 * the shared DaoSession, and finds the host activity's toolbar. It then hides the toolbar's
 * optional controls so each subclass can show only the ones it needs. Subclasses call the
 * layout-id overload of onCreateView from their own onCreateView and return its result. After that
 * they use rootView, daoSession and the toolbar fields. A subclass that wants billing broadcasts
 * must assign mMessageReceiver before making that call.
 */
package com.norrovex.pullups.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.dao.SettingDao;

public class ParentFragment extends Fragment {

    /**
     * Public so the host can read it; SettingsFragment sets it in onCreate.
     */
    public String title;

    /**
     * Holds the runtime subclass, not ParentFragment, e.g. "class
     * com.norrovex.pullups.fragments.SettingsFragment", because getClass().toString() prefixes
     * "class ".
     */
    protected String classname;

    protected Intent intent;
    protected View rootView;
    protected DaoSession daoSession;
    protected ImageButton backbutton;
    protected ImageButton menu_btn;
    protected ImageButton searchbutton;
    protected ImageButton addHeaderButton;
    protected ImageButton editHeaderButton;
    protected ImageButton doneHeaderButton;
    protected ImageButton delete_btn;

    protected Button addBottomBtn;


    protected View.OnClickListener clickListener;


    protected SettingDao settingDao;

    protected BroadcastReceiver mMessageReceiver;

    protected Toolbar toolbar;
    protected TextView toolbar_title, toolbar_sub_title;

    //search
    protected SearchManager searchManager;
    protected SearchView searchView;
    protected SearchView.OnCloseListener searchOncloseListener;
    protected SearchView.SearchAutoComplete searchAutoComplete;


    protected ImageButton menubutton;
    protected View searchplate;

    /**
     * This is an overload, not an override, so the system never calls it. A subclass must call it
     * inside its own onCreateView. It expects the host activity to have inflated a toolbar that
     * holds every id looked up below, since each lookup result is used without a null check.
     */
    public View onCreateView(int layoutid, LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The result of super is discarded; the fragment's view comes from inflating layoutid
        // below.
        super.onCreateView(inflater, container, savedInstanceState);

        // Registered only if a subclass assigns mMessageReceiver before calling this method. The
        // action includes the host activity's class string, so only broadcasts tagged for that
        // activity arrive, e.g. "billing-ready:class com.norrovex.pullups.activities.HomeActivity".
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                    new IntentFilter("billing-ready:"+String.valueOf(getActivity().getClass())));
        }

        classname = this.getClass().toString();

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(layoutid, container, false);

        daoSession =  App.getDaoSession();


        // The toolbar belongs to the activity and is shared by every fragment shown in it. Its
        // controls are therefore reset on each view creation, so buttons left visible by the
        // previous fragment start hidden.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_sub_title = (TextView)  toolbar.findViewById(R.id.toolbar_sub_title);

        addHeaderButton = (ImageButton)toolbar.findViewById(R.id.add_headerbutton);
        addHeaderButton.setVisibility(View.GONE);

        doneHeaderButton = (ImageButton) toolbar.findViewById(R.id.done_headerbutton);
        doneHeaderButton.setVisibility(View.GONE);

        delete_btn = (ImageButton)toolbar.findViewById(R.id.delete_headerbutton);
        delete_btn.setVisibility(View.GONE);

        // The back and menu buttons are only looked up; their visibility is left as the previous
        // screen set it.
        backbutton = (ImageButton)toolbar.findViewById(R.id.back_button);
        menu_btn = (ImageButton)toolbar.findViewById(R.id.menu_button);
        searchView = (SearchView) toolbar.findViewById(R.id.searchView);


        searchView.setVisibility(View.GONE);
        addHeaderButton.setVisibility(View.GONE);
        doneHeaderButton.setVisibility(View.GONE);




        // The search button starts hidden like the other optional controls; a subclass shows it
        // again if it needs it.
        searchbutton = (ImageButton)toolbar.findViewById(R.id.searchbutton);
        searchbutton.setVisibility(View.GONE);



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
