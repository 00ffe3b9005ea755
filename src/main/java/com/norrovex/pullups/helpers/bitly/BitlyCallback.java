/*
 * Callback through which BitlyUtility hands back a single URL.
 */
package com.norrovex.pullups.helpers.bitly;

/**
 * Receives the shortened URL (or the long URL when shortening failed) on the main thread.
 */
public interface BitlyCallback {

    void onSuccess(String url);
}
