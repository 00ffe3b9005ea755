/*
 * Callbacks through which Api reports each server call's outcome.
 */
package com.norrovex.pullups.network;

import com.google.gson.JsonObject;

/**
 * Receives the result of a server call made through Api, on the main thread. The request title
 * given with the call comes back unchanged, so one listener can tell its calls apart.
 */
public interface ApiListener {

    void didReceiveJsonData(JsonObject jsonObject, String requestTitle);

    /**
     * Gets, as received, every body that is not a JSON object.
     */
    void didReceiveStringData(String string, String requestTitle);

    void apiCallFailedWithError(Error error, String requestTitle);
}
