/*
 * Command-line entry that runs the launch test once under JUnitCore and reports the outcome by
 * exit code. main starts StandInServer and points both URL properties at it before the test runs,
 * so every request the app sends in that run goes to the local server. The test then drives the
 * first screen and Home and prints their visible texts.
 */
package com.norrovex.pullups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovex.pullups.activities.HomeActivity;
import com.norrovex.pullups.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the stand-in server (stubs/), the app, and its launcher
 * screen AppFirstScreenActivity; runs the main looper past the one-second delays and prints the
 * texts on the screen. On a first run that is the gender dialog, which it answers with Male and
 * Save as a user would, then it prints Home with its tabs.
 */
@RunWith(ProvidersFirstRunner.class)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        // start returns the port that both URLs below use.
        int port = StandInServer.start(0);
        System.setProperty("pullups.server.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("pullups.shortener.url", "http://127.0.0.1:" + port);
        Result result = new JUnitCore().run(AppLauncher.class);
        // Only failure traces are printed. The server is stopped, then the exit code is 0 when
        // every test passed and 1 otherwise.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        StandInServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity first = AppTestSupport.firstLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The gender dialog shows only on a first run, so its absence is not an error. Male then
        // Save close it and start Home.
        if (dialog != null && dialog.isShowing()) {
            print("First screen with its dialog", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.male).performClick();
            dialog.findViewById(R.id.save).performClick();
        }
        // Home is built from the intent the first screen fired, so it gets the same extras a real
        // launch would.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print("Home", home.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title + " ==");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped. Visible TextViews, buttons and edit fields
        // included, are printed depth-first when they have text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
