/*
 * Test application that marks the advertising-id bind action unbindable, then runs the app's
 * normal start-up.
 */
package com.norrovex.pullups;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its host runs it (robolectric.properties names this class). Robolectric answers every
 * bindService with a null binder, where a device without Google Play services refuses the bind.
 * Facebook's SDK binds to Play services' advertising-id service at each start and would wait for
 * ever for that binder, holding one AsyncTask thread per start until the pool is used up. Here the
 * service is unbindable, as on such a device; the app itself runs unchanged.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        // This has to come before super.onCreate, because the app's start-up is where the bind
        // happens.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
