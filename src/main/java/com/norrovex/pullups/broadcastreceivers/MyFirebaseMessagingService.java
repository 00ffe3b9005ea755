/*
 * Receives Firebase Cloud Messaging messages and turns them into local notifications. A message
 * with a data payload is handled by the value of its "action" key. An ad is posted only the first
 * time a product name is seen, or again once that product's latest stored record is at least five
 * days old. An ad that links to an already installed Play Store app is skipped. Any other message
 * posts its notification body as a reminder. Both kinds of notification share one id, so a new one
 * replaces the last, and a tap opens HomeActivity with a back stack. Each ad that is shown is
 * saved so the five-day check can find it.
 */
package com.norrovex.pullups.broadcastreceivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.norrovex.pullups.App;
import com.norrovex.pullups.R;
import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.dao.FirebaseNotification;
import com.norrovex.pullups.dao.FirebaseNotificationDao;
import com.norrovex.pullups.helpers.Helper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Used both as the notification id and as the PendingIntent request code for ads and reminders
     * alike.
     */
    private static final int FIREBASE_NOTIFICATION_ID = 0;
    /**
     * Set inside processPayload's "showAd" branch, which runs before showAd stores its record.
     */
    private FirebaseNotificationDao firebaseNotificationDao;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data payload takes priority. Only messages without one fall back to the notification
        // body.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            processPayload(remoteMessage);
        }
        else {
            engageUser(remoteMessage.getNotification().getBody());
        }

    }


    private void processPayload(RemoteMessage remoteMessage) {
        Map<String, String> payload = remoteMessage.getData();

        // An unknown action, or a message with no action, does nothing.
        if (payload.get("action") != null) {
            String action = payload.get("action");
            if (action != null) {
                switch (action) {
                    case "showAd":
                        // All six fields must be present, or the ad is dropped without any notice.
                        if(payload.get("title") != null && payload.get("message") != null && payload.get("url") != null && payload.get("imageurl") != null && payload.get("productname") != null && payload.get("html") != null) {

                                String productname = payload.get("productname");
                                String url = payload.get("url");
                                firebaseNotificationDao = App.getDaoSession().getFirebaseNotificationDao();

                                // Sorted newest first, so entry 0 is the most recent record for
                                // this product.
                                List<FirebaseNotification> firebaseNotificationList = firebaseNotificationDao.queryBuilder().where(FirebaseNotificationDao.Properties.Productname.eq(productname)).orderDesc(FirebaseNotificationDao.Properties.Timereceived).list();
                                if(firebaseNotificationList == null || firebaseNotificationList.size() == 0) {
                                    // For Play Store links, the package name is the link's id
                                    // parameter. For example, "...details?id=com.example.app&hl=en"
                                    // gives "com.example.app". The ad is skipped if that app is
                                    // already installed.
                                    if(url.toLowerCase().contains("https://play.google.com/store/apps/details?id=")) {
                                        String packageName = Uri.parse(url).getQueryParameter("id");
                                        if(!Helper.isAppInstalled(this,packageName)) {
                                            showAd(payload.get("title"),payload.get("productname"), payload.get("message"), payload.get("url"), payload.get("imageurl"),payload.get("html"));
                                        }
                                    } else {
                                        showAd(payload.get("title"),payload.get("productname"), payload.get("message"), payload.get("url"),payload.get("imageurl"),payload.get("html"));
                                    }
                                } else {
                                    // For example, a record from 3 days ago gives 259200 seconds,
                                    // below the 432000-second limit, so the ad is skipped.
                                    Date prevPromoDate = firebaseNotificationList.get(0).getTimereceived();
                                    // A product already stored is shown again only when its
                                    // latest record is at least 5 days old.
                                    if(Helper.secondsBetweenDays(prevPromoDate,new Date()) >= 5*24*60*60) {
                                        if(url.toLowerCase().contains("https://play.google.com/store/apps/details?id=")) {
                                            String packageName = Uri.parse(url).getQueryParameter("id");
                                            if(!Helper.isAppInstalled(this,packageName)) {
                                                showAd(payload.get("title"),payload.get("productname"), payload.get("message"), payload.get("url"), payload.get("imageurl"),payload.get("html"));
                                            }
                                        } else {
                                            showAd(payload.get("title"),payload.get("productname"), payload.get("message"), payload.get("url"),payload.get("imageurl"),payload.get("html"));
                                        }
                                    }
                                }

                            }
                        break;

                    // A non-empty "message" is posted as it is. Otherwise a fixed text is chosen
                    // from usage stats.
                    case "engageUser":
                        if(payload.get("message") != null && !payload.get("message").isEmpty()) {
                            engageUser(payload.get("message"));
                        } else {
                            // The congratulation is shown only if the app was launched within the
                            // last 25 hours (90000 seconds), has been launched at least 3 times,
                            // and has at least 2 completed workouts.
                            if(Helper.secondsBetweenDays(App.setting.getLastimelaunched(),new Date()) < 25*60*60 && App.setting.getNumlaunch() >= 3 && App.setting.getCompletedworkouts() >= 2) {
                                engageUser("Congratulation for staying active!");
                            } else {
                                engageUser("Don't forget to stay active!");
                            }

                        }
                        break;
                }
            }
        }
    }



    /**
     * Posts a plain reminder with the app name as its title. Tapping it opens HomeActivity with no
     * extras.
     */
    private void engageUser(String notif_message) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(notif_message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        Intent notificationIntent = new Intent(App.context, HomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Gets a PendingIntent containing the entire back stack
        int flags 	= PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        // Because of FLAG_UPDATE_CURRENT, a pending intent with request code 0 takes the new
        // intent's extras. Because of FLAG_ONE_SHOT, it can be sent only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(FIREBASE_NOTIFICATION_ID,flags);
        notificationBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shared id means this replaces any ad or reminder already showing from this service.
        mNotificationManager.notify(FIREBASE_NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * Posts the ad notification and then saves a record of it. The saved timereceived is what
     * later throttles repeats of this product.
     */
    private void showAd(String title,String productname, String message, String url,String imageurl,String html) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.

        Intent notificationIntent = new Intent(App.context, HomeActivity.class);
        // The "showAd" action and the ad_ fields travel with the tap into HomeActivity.
        notificationIntent.putExtra("action","showAd");
        notificationIntent.putExtra("ad_title", title);
        notificationIntent.putExtra("ad_productname", productname);
        notificationIntent.putExtra("ad_message", message);
        notificationIntent.putExtra("ad_url",url);
        notificationIntent.putExtra("ad_imageurl",imageurl);
        notificationIntent.putExtra("ad_html",html);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Gets a PendingIntent containing the entire back stack
        int flags 	= PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(FIREBASE_NOTIFICATION_ID,flags);
        notificationBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) App.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(FIREBASE_NOTIFICATION_ID, notificationBuilder.build());


        // The html field is passed in the intent but is not saved in this record.
        FirebaseNotification firebaseNotification = new FirebaseNotification();
        firebaseNotification.setTitle(title);
        firebaseNotification.setProductname(productname);
        firebaseNotification.setMessage(message);
        firebaseNotification.setUrl(url);
        firebaseNotification.setImageurl(imageurl);
        firebaseNotification.setTimereceived(new Date());
        // Needs firebaseNotificationDao to be set already, which only processPayload does.
        firebaseNotificationDao.insert(firebaseNotification);




    }



    /**
     * Sends the whole RemoteMessage as a local broadcast with the action "payloadReceiver" and the
     * extra key "payload".
     */
    private void forwardPayloadToMainActivity(RemoteMessage payload) {
        Intent intent = new Intent("payloadReceiver");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra("payload",payload);
        broadcastManager.sendBroadcast(intent);

    }

}
