/*
 * Lists other apps from the local store, each with a name, a picture, an install button and a
 * share button. getView recycles rows through a ViewHolder kept in the view's tag and binds the
 * name and image for the row's position. When tapped, the holder's three listeners look the app up
 * by the holder's position. A row tap or the install button opens the app's Android URL, and the
 * share button sends the app's name and URL as plain text through a chooser; install and share log
 * an analytics event first.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.dao.CompanyApp;
import com.norrovex.pullups.dao.CompanyAppDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.helpers.MyImageLoader;

import java.util.List;

/**
 * Adapter for listing entries.
 */
public class CompanyAppsListAdapter extends BaseAdapter {

    //General
    private List<CompanyApp> data;
    private LayoutInflater inflater;

    private Fragment fragment;
    /**
     * Taken from the fragment once at construction and used to start the view and share intents.
     */
    private Activity activity;

    //Dao
    private DaoSession daoSession;
    private CompanyAppDao companyAppDao;

    /**
     * Scratch slot used while binding; the share listener also writes it.
     */
    private CompanyApp companyApp;

    private Intent intent;

    private View.OnClickListener clickListener;

    public CompanyAppsListAdapter(Fragment fragment, List<CompanyApp> data) {

        this.fragment = fragment;
        activity = fragment.getActivity();

        this.data = data;

        daoSession = App.getDaoSession();
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        companyAppDao = daoSession.getCompanyAppDao();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CompanyApp getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A holder is created and tagged only for a new row view; recycled views reuse it, so
            // listeners are attached once per row view.
            convertView = inflater.inflate(R.layout.listitem_companyapp, null);
            viewHolder = new ViewHolder(convertView);
            assert convertView != null;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {

            // Set on every bind so the holder's listeners act on the app this recycled row now
            // shows.
            viewHolder.position = position;
            viewHolder.itemView.setVisibility(View.VISIBLE);

            companyApp = data.get(position);

            if (companyApp != null) {

                viewHolder.name.setText(companyApp.getName());

                // A null, empty or whitespace-only image URL shows the bundled placeholder instead
                // of calling the loader. Either branch sets the image, so a recycled row never
                // keeps the previous app's picture.
                if(companyApp.getImage()!=null && !companyApp.getImage().trim().equals("")) {
                    MyImageLoader.imageLoader.displayImage(
                            companyApp.getImage(),
                            viewHolder.image);
                }else {
                    if(fragment!=null) {
                        viewHolder.image.setImageDrawable(fragment.getResources().getDrawable(R.drawable.no_image));
                    }
                    else {
                        viewHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_image));
                    }
                }

            }

            companyApp = null;
        }

        return convertView;

    }

    /**
     * The URL string is parsed and opened with ACTION_VIEW, so the system picks the handling app
     * for that link.
     */
    private void gotoPlayStore(String appurl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
        activity.startActivity(browserIntent);
    }

    /**
     * The chooser has no title; subject and text go in the standard extras with type text/plain.
     */
    private void share(String subject, String text) {
        Intent sharing_intent = new Intent(Intent.ACTION_SEND);
        sharing_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharing_intent.putExtra(Intent.EXTRA_TEXT, text);
        sharing_intent.setType("text/plain");
        Intent mailer = Intent.createChooser(sharing_intent, null);
        activity.startActivity(mailer);
    }

    class ViewHolder {
        View itemView;
        TextView name;
        ImageButton install,share;
        ImageView image;

        int position;

        DialogInterface.OnDismissListener onDismissListener;
        View.OnClickListener clickListener;

        ViewHolder(View baseview) {
            itemView = baseview;

            name = (TextView) baseview.findViewById(R.id.title);
            image = (ImageView) baseview.findViewById(R.id.image);
            install = (ImageButton) baseview.findViewById(R.id.install);
            share = (ImageButton) baseview.findViewById(R.id.share);

            // The clickListener slot is reused to build three listeners in turn. Each view keeps
            // its own reference, and the slot is set to null afterwards.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("action", "Install App");
                    // Logs a "ga_event" carrying the action name before leaving the app; the row
                    // tap below opens the same URL without logging.
                    App.mFirebaseAnalytics.logEvent("ga_event",params);
                    CompanyApp companyApp = data.get(position);
                    gotoPlayStore(companyApp.getAndroidurl());
                }
            };

            install.setOnClickListener(clickListener);


            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompanyApp companyApp = data.get(position);
                    gotoPlayStore(companyApp.getAndroidurl());
                }
            };

            baseview.setOnClickListener(clickListener);


            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("action", "Share App");
                    App.mFirebaseAnalytics.logEvent("ga_event",params);
                    // Assigns the adapter's shared companyApp field rather than a local. The
                    // message is "Checkout this great app: " followed by the app's URL.
                    companyApp = data.get(position);
                    share(companyApp.getName(), "Checkout this great app: " + companyApp.getAndroidurl());
                }
            };

            share.setOnClickListener(clickListener);

            clickListener = null;
        }
    }

}
