/*
 * Builds full-screen translucent dialogs from inflated layouts: plain, custom-adapter and
 * expandable lists, a loading view, alerts with one, two or three buttons, an HTML web view and a
 * caller-chosen layout. Each builder inflates a layout whose root must be a LinearLayout, fills
 * the title and text, wraps it in a Dialog with Theme_Translucent_NoTitleBar and returns it
 * without showing it. Most builders dismiss the dialog when the R.id.background view is tapped.
 * Button actions are attached afterwards through the set...ClickListerner helpers, which look up
 * R.id.ok, R.id.cancel or R.id.middle in the returned dialog, as showNotLoggedInDialog does before
 * it calls show().
 */
package com.norrovex.pullups.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.pullups.AppFirstScreenActivity;
import com.norrovex.pullups.R;

import java.util.List;

public class Dialogs {

    /**
     *  this creates a list view object which can be saved to be use in various positions in the static form inside the application
     */
    public static Dialog listviewDialog(String title,
                                        List<String> dialoglistitems,
                                        Activity activity,
                                        int listitems_layout) {

        // The inflater comes from the activity, so the views get its theme; inflating with a null
        // parent drops the root's layout_ attributes, and setContentView on the Dialog then sizes
        // the root to fill the window.
        LayoutInflater dialoglistviewinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires dialog_listview's root to be a LinearLayout; any other root type
        // throws ClassCastException here.
        LinearLayout dialog_list = (LinearLayout) dialoglistviewinflater.inflate(R.layout.dialog_listview, null);

        //init
        TextView dialog_title = (TextView) dialog_list.findViewById(R.id.title);
        dialog_title.setText(title);

        ListView dialog_list_listView = (ListView) dialog_list.findViewById(R.id.dialog_listview);
        // This ArrayAdapter constructor treats the whole listitems_layout as a TextView and writes
        // each string into it, so that layout's root must be a TextView or drawing the rows fails.
        // No item click listener is attached; callers reach the list through R.id.dialog_listview.
        ArrayAdapter<String> dialoglistitemsadapter = new ArrayAdapter<String>(activity, listitems_layout, dialoglistitems);
        dialog_list_listView.setAdapter(dialoglistitemsadapter);

        //create the dailog
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        // The translucent no-title theme makes the window cover the screen with no title bar, and
        // the R.id.background view stands in for the area outside the panel.
        dialog.setContentView(dialog_list);
        // Cancelable lets the back key close the dialog; the background tap below is a second,
        // separate way to close it.
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialog_list.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();    //dismiss dialog when user clicks out of the list
            }
        });

        return dialog;
    }


    /*
      this creates a list view object which can be saved to be use in various positions in the static form
     */
    public static Dialog listviewDialogWithCustomAdapter(String title,
                                                         BaseAdapter customadapter,
                                                         Activity activity) {

        LayoutInflater dialoglistviewinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialog_list = (LinearLayout) dialoglistviewinflater.inflate(R.layout.dialog_listview, null);

        //init
        TextView dialog_title = (TextView) dialog_list.findViewById(R.id.title);
        dialog_title.setText(title);

        ListView dialog_list_listView = (ListView) dialog_list.findViewById(R.id.dialog_listview);
        // The caller's adapter decides the row count and row views, so unlike listviewDialog no
        // row layout is passed in.
        dialog_list_listView.setAdapter(customadapter);

        //create the dailog
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialog_list);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialog_list.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();    //dismiss dialog when user clicks out of the list
            }
        });

        return dialog;
    }


    /**
     *  this creates an expandable list view object which can be saved to be use in various any position in the static form
     */
    public static Dialog listviewDialogWithExpendableListAdapter(String title, BaseExpandableListAdapter customadapter, Activity activity){


        LayoutInflater dialoglistviewinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // dialog_expandablelistview keeps the list id R.id.dialog_listview, but that view must be
        // an ExpandableListView for the cast below to succeed.
        LinearLayout dialog_list = (LinearLayout)dialoglistviewinflater.inflate(R.layout.dialog_expandablelistview, null);

        TextView dialog_title = (TextView)dialog_list.findViewById(R.id.title);
        dialog_title.setText(title);

        ExpandableListView dialog_list_expandablelistView = (ExpandableListView)dialog_list.findViewById(R.id.dialog_listview);
        // The adapter supplies group and child views; tapping a group expands or collapses it by
        // default, and no child click listener is set here.
        dialog_list_expandablelistView.setAdapter(customadapter);

        //create the dailog
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialog_list);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialog_list.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//user clicks out the list
            }
        });

        return dialog;
    }


    /**
     *  This display calls a particular activity Context to build a loading dialog window with an optional message to display for loading information
     */
    public static Dialog loadingDialog(String message, AppCompatActivity activity){

        LayoutInflater dialoglistviewinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same LinearLayout-root requirement as the other builders; R.id.message is the only view
        // filled in.
        LinearLayout dialog_container = (LinearLayout)dialoglistviewinflater.inflate(R.layout.dialog_loading, null);
        TextView message_txv = (TextView)dialog_container.findViewById(R.id.message);

        // A null message keeps whatever text dialog_loading defines, so callers can pass null for
        // a generic loader.
        if(message!=null){
            message_txv.setText(message);
        }

        //create the dailog
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialog_container);
        // No background tap listener is set, so apart from the back key this dialog stays until
        // the caller calls dismiss().
        dialog.setCancelable(true);

        return dialog;
    }


    /**
     *  this method creates an alert dialog with a title, a message and a single OK button
     */
    public static Dialog alertDialog(Context context, String title, String message){

        // Takes a plain Context; showing a Dialog needs an Activity context, because an
        // application context has no window token and show() then fails.
        LayoutInflater dialogcontentviewinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogcontentview = (LinearLayout)dialogcontentviewinflater.inflate(R.layout.dialog_alert, null);

        TextView dialog_title = (TextView)dialogcontentview.findViewById(R.id.title);
        TextView dialog_message = (TextView)dialogcontentview.findViewById(R.id.message);
        Button positivebutton = (Button)dialogcontentview.findViewById(R.id.ok);
        Button negativebutton = (Button)dialogcontentview.findViewById(R.id.cancel);

        // dialog_alert has both OK and cancel buttons; GONE hides cancel and frees its space so OK
        // stands alone.
        negativebutton.setVisibility(View.GONE);
        dialog_title.setText(title);
        dialog_message.setText(message);
        // OK gets no listener here; attach one with setPositiveClickListerner on the returned
        // dialog.
        positivebutton.setText("OK");

        //create the dailog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialogcontentview);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialogcontentview.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public void setClickListeners(Dialog dialog, Button btn1, View.OnClickListener ok){
    }

    //for more customable alert dialog
    /**
     *  this method creates a new type of dialog to that can ask yes or no question or execute an action either canceled or confirmed
     */
    public static Dialog alertDialog2(Context context,
                                      String title,
                                      String message,
                                      String positivetxt,
                                      String negativetxt){
        LayoutInflater dialogcontentviewinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogcontentview = (LinearLayout)dialogcontentviewinflater.inflate(R.layout.dialog_alert, null);

        TextView dialog_title = (TextView)dialogcontentview.findViewById(R.id.title);
        TextView dialog_message = (TextView)dialogcontentview.findViewById(R.id.message);
        Button positivebutton = (Button)dialogcontentview.findViewById(R.id.ok);
        Button negativebutton = (Button)dialogcontentview.findViewById(R.id.cancel);

        // Same dialog_alert layout as alertDialog, but both buttons stay visible with caller
        // labels, such as "Log In" and "Cancel" in showNotLoggedInDialog; neither button acts
        // until setPositiveClickListerner and setNegativeClickListerner are called.
        dialog_title.setText(title);
        dialog_message.setText(message);
        positivebutton.setText(positivetxt);
        negativebutton.setText(negativetxt);

        //create the dailog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialogcontentview);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialogcontentview.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     *  this method creates an alert dialog with positive, negative and middle buttons
     */
    public static Dialog alertDialog3(Context context,
                                      String title,
                                      String message,
                                      String positivetxt,
                                      String negativetxt,
                                      String middletxt){
        LayoutInflater dialogcontentviewinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // dialog_alert3 is the only layout here in which a builder finds R.id.middle, so
        // setMiddleClickListerner belongs with dialogs from this method.
        LinearLayout dialogcontentview = (LinearLayout)dialogcontentviewinflater.inflate(R.layout.dialog_alert3, null);

        TextView dialog_title = (TextView)dialogcontentview.findViewById(R.id.title);
        TextView dialog_message = (TextView)dialogcontentview.findViewById(R.id.message);
        Button positivebutton = (Button)dialogcontentview.findViewById(R.id.ok);
        Button negativebutton = (Button)dialogcontentview.findViewById(R.id.cancel);
        Button middlebutton = (Button)dialogcontentview.findViewById(R.id.middle);

        dialog_title.setText(title);
        // A null transformation method drops any text transformation the theme applies, such as
        // all caps, so the negative and middle labels show exactly as passed; the positive button
        // keeps the theme's styling.
        negativebutton.setTransformationMethod(null);
        middlebutton.setTransformationMethod(null);
        dialog_message.setText(message);
        positivebutton.setText(positivetxt);
        negativebutton.setText(negativetxt);
        // Gray backgrounds on the negative and middle buttons set them apart from the positive
        // button, which keeps the layout's own background.
        negativebutton.setBackgroundColor(Helper.getColor(context, R.color.gray));
        middlebutton.setText(middletxt);
        middlebutton.setBackgroundColor(Helper.getColor(context, R.color.gray));

        //create the dialog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialogcontentview);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialogcontentview.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * this creates a dialog that shows the given html content in a webview
     */
    public static Dialog webviewDialog(Context context,
                                       String title,
                                       String productname,
                                       String description,
                                       String producttype,
                                       String imageurl,
                                       String cont){

        LayoutInflater dialogcontentviewinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogcontentview = (LinearLayout)dialogcontentviewinflater.inflate(R.layout.dialog_webview, null);

        //init
        TextView dialog_title = (TextView)dialogcontentview.findViewById(R.id.title);
        WebView dialog_webview = (WebView)dialogcontentview.findViewById(R.id.webview);

        dialog_title.setText(title);

        // cont is rendered as UTF-8 HTML; relative links and image paths inside it resolve against
        // SERVER_URL2, which is also passed as the history URL.
        dialog_webview.loadDataWithBaseURL(Constants.SERVER_URL2, cont, "text/html", "utf-8", Constants.SERVER_URL2);

        //create the dialog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialogcontentview);
        dialog.setCancelable(true);

        //setup clicklistener
        View background = dialogcontentview.findViewById(R.id.background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();    //user clicks out the list
            }
        });

        return dialog;
    }

    //this returns the main content layout of the dialog for the users to customize
    public static Dialog contentViewDialog(Activity activity, int contentview_layoutid){

        LayoutInflater dialoglistviewinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root of the given layout must be a LinearLayout; nothing is filled and no background
        // listener is set, so the caller fills views through dialog.findViewById and decides how
        // the dialog closes apart from the back key.
        LinearLayout dialog_container = (LinearLayout)dialoglistviewinflater.inflate(contentview_layoutid, null);

        //create the dailog
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);//trans dialog
        dialog.setContentView(dialog_container);
        dialog.setCancelable(true);

        return dialog;
    }

    //static method for specifying what happens when positive (ok) button is clicked
    public static void setPositiveClickListerner(Dialog dialog, View.OnClickListener clickListerner) {
        // Dialog.findViewById only finds views after setContentView, which every builder here has
        // already called; if the layout has no R.id.ok this throws NullPointerException. A new
        // listener replaces any earlier one.
        dialog.findViewById(R.id.ok).setOnClickListener(clickListerner);
    }

    //static method for specifying what happens when negative (cancel) button is clicked
    public static void setNegativeClickListerner(Dialog dialog, View.OnClickListener clickListerner) {
        // Needs R.id.cancel in the layout; on an alertDialog that button exists but is GONE, so a
        // listener set there never fires.
        dialog.findViewById(R.id.cancel).setOnClickListener(clickListerner);
    }
    //static method for specifying what happens when middle  button is clicked
    public static void setMiddleClickListerner(Dialog dialog, View.OnClickListener clickListerner) {
        // Needs R.id.middle, which only alertDialog3 finds among these builders; for other layouts
        // findViewById returns null and the call throws.
        dialog.findViewById(R.id.middle).setOnClickListener(clickListerner);
    }



    /**
     * Shows dialog window indicating to the use that they are not log in
     */
    public static void showNotLoggedInDialog(final Activity activity) {

        //create dialog object
        final Dialog dialog = alertDialog2(activity,
                "You're Not Logged In.",
                "This action requires you to be logged in.",
                "Log In",
                "Cancel");

        //set positive click listener
        View.OnClickListener positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go to AppFirstScreenActivity for login
                Intent intent = new Intent(activity, AppFirstScreenActivity.class);
                // setFlags replaces every flag, so it must come before addFlags, or CLEAR_TOP
                // would be erased. NO_ANIMATION skips the transition, and CLEAR_TOP, when
                // AppFirstScreenActivity is already in the task, clears the activities above it so
                // the login screen ends up on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // The dialog belongs to the calling activity's window, and a dialog still showing
                // when that activity is destroyed is reported as a leaked window, so it is
                // dismissed here.
                dialog.dismiss();
            }
        };
        //set negative click listener
        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        //set click listeners
        Dialogs.setPositiveClickListerner(dialog, positiveClickListener);
        Dialogs.setNegativeClickListerner(dialog, negativeClickListener);

        //show dialog
        dialog.show();
    }
}
