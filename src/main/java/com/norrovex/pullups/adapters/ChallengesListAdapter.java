/*
 * Fills a list with challenge cards: each shows the name with its length, the intensity, a
 * gender-specific picture, a progress bar for started challenges and a lock for locked ones.
 * getView recycles rows through a ViewHolder kept in the view's tag and rewrites each field from
 * the challenge at that position. When tapped, the holder's listener looks the challenge up again
 * by the holder's current position. It then opens ChallengeActivity, or asks HomeActivity for its
 * buying popup when neither the app-wide setting nor the challenge is unlocked.
 */
package com.norrovex.pullups.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.ChallengeActivity;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.dao.Challenge;
import com.norrovex.pullups.dao.ChallengeDao;
import com.norrovex.pullups.dao.DaoSession;
import com.norrovex.pullups.helpers.Helper;
import com.norrovex.pullups.helpers.MyImageLoader;

import java.util.Date;
import java.util.List;

/**
 * Adapter for listing challenges.
 */
public class ChallengesListAdapter extends BaseAdapter {

    private List<Challenge> data;
    protected LayoutInflater inflater;

    private Fragment fragment;

    private DaoSession daoSession;
    private ChallengeDao challengeDao;

    /**
     * Scratch slot holding the challenge for the row being bound; it is cleared at the end of each
     * bind.
     */
    private Challenge challenge;

    private Date currentDate,todaysDate;

    public ChallengesListAdapter(Fragment fragment, List<Challenge> data) {
        this.fragment = fragment;
        this.data = data;

        // The fragment must already be attached, since the inflater comes from its activity.
        this.inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        daoSession = App.getDaoSession();
        challengeDao = daoSession.getChallengeDao();

        todaysDate = Helper.getDateWithZeroTime(new Date());
        currentDate = todaysDate;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Challenge getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, not challenge ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row view gets a holder stored as its tag, and a recycled view reuses that
            // holder. The lookups and image sizing in the holder therefore run once per row view.
            convertView = inflater.inflate(R.layout.listitem_challenge, null);
            viewHolder = new ViewHolder(convertView);
            assert convertView != null;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {

            viewHolder.itemView.setVisibility(View.VISIBLE);

            challenge = data.get(position);

            if (challenge != null) {

                // Updated on every bind so the holder's listener opens the challenge this recycled
                // row now shows.
                viewHolder.position = position;

                //populate progress stats
                if(challenge.getStarted() && challenge.getDaynumber()>0) {
                    // Bar max is the length in days and progress is the current day. Day 5 of a
                    // 30-day challenge fills a sixth of the bar and reads "Day 5 of 30";
                    // challenges not started or still on day 0 hide the block.
                    viewHolder.progressStats.setVisibility(View.VISIBLE);
                    viewHolder.challengeProgressBar.setMax(challenge.getLength());
                    viewHolder.challengeProgressBar.setProgress(challenge.getDaynumber());
                    viewHolder.progressText.setText("Day "+challenge.getDaynumber()+" of "+challenge.getLength());
                }
                else {
                    viewHolder.progressStats.setVisibility(View.GONE);
                }

                // The app-wide unlock hides every lock; otherwise each challenge's own flag
                // decides. The click listener applies the same rule.
                if(App.setting.getUnlocked()) {
                    viewHolder.lock.setVisibility(View.GONE);
                }
                else {
                    if(challenge.getUnlocked()) {
                        viewHolder.lock.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.lock.setVisibility(View.VISIBLE);
                    }
                }

                String livetext_duration = "";
                // A length of 365 shows as "1 YEAR" and any other, such as 30, as "30 DAYS",
                // giving a title like "Pull Master (30 DAYS)".
                if(challenge.getLength()==365) {
                    livetext_duration = "1 YEAR";
                }else{
                    livetext_duration = challenge.getLength().toString()+" DAYS";
                }
                viewHolder.name.setText(challenge.getName()+" ("+livetext_duration+")");

                viewHolder.intensity.setText(challenge.getIntensity());

                int drawableid=0;
                // Any gender value other than "female" uses the male image set; the challenge's
                // image key is mapped to a drawable resource id.
                if(App.setting.getGender().equals("female")) {
                    drawableid = AppSpecificConstants.builtin_challenges_images_ids_f.get(challenge.getImage_f());
                }
                else {
                    drawableid = AppSpecificConstants.builtin_challenges_images_ids_m.get(challenge.getImage_m());

                }
                MyImageLoader.imageLoader.displayImage(
                        "drawable://" + drawableid,
                        viewHolder.imageView);

                challenge = null;

            }
        }

        return convertView;
    }

    /**
     * Only the challenge id is passed, as "challengeid", and the fragment starts the activity.
     */
    private void startChallenge(Challenge challenge) {
        Intent intent = new Intent(fragment.getActivity(), ChallengeActivity.class);
        intent.putExtra("challengeid", challenge.getId());
        fragment.startActivity(intent);
    }

    /**
     * Non-static inner class, so its listener can read the adapter's data and fragment and call
     * startChallenge.
     */
    class ViewHolder {

        View itemView;
        TextView name, intensity;
        ImageView imageView;
        ImageView lock;

        LinearLayout progressStats;
        TextView progressText;
        ProgressBar challengeProgressBar;

        int position;


        ViewHolder(View baseview) {
            itemView = baseview;
            name = (TextView) baseview.findViewById(R.id.name);
            intensity = (TextView) baseview.findViewById(R.id.intensity);
            imageView = (ImageView) baseview.findViewById(R.id.image);
            lock = (ImageView) baseview.findViewById(R.id.lock);

            // The image fills the screen width and a third of its height, for example 1080 by 640
            // on a 1080 by 1920 screen. The cast requires the image's parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = App.screenSize.x;
            lp.height = App.screenSize.y / 3;
            imageView.setLayoutParams(lp);

            //progress stats
            progressStats = (LinearLayout) baseview.findViewById(R.id.progressStats);
            progressText = (TextView) baseview.findViewById(R.id.progressText);
            challengeProgressBar = (ProgressBar) baseview.findViewById(R.id.challengeProgressBar);
            progressText.setTextColor(Helper.getColor(fragment.getActivity(), R.color.theme_color));


            // One listener per row view, set once; it reads position at tap time, not when it is
            // created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Challenge challenge = data.get(position);
                    if(challenge!=null) {
                        // For a locked challenge the tap casts the host activity, so this fragment
                        // must live in HomeActivity.
                        if(App.setting.getUnlocked()) {
                            startChallenge(challenge);
                        }
                        else {
                            if(challenge.getUnlocked()) {
                                startChallenge(challenge);
                            }
                            else {
                                ((HomeActivity)fragment.getActivity()).showBuyingPopup();
                            }
                        }
                    }
                }
            });

        }
    }

}
