/*
 * Callback contract: menu picks as two indices, a confirmed position, and async results as a code
 * plus an untyped object.
 */
package com.norrovex.pullups.helpers;

/**
 * Callbacks for menu selection, item confirmation and async task results
 */
public interface MyInterface {
    void selectMenuOption(int index, int index2);
    void confirmItemConfirmationDialog(int pos);
    void onAsyncTaskResult(int resultcode, Object returnedobject);
}
