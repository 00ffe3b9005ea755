package com.norrovex.pullups.helpers.util;

/**
 * Part of the stand-in for Google Play in-app billing (see IabHelper): the outcome of a billing
 * call, a billing response code and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message is kept exactly as given. The billing helper's IabResult appends the
        // response description to it.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
