/*
 * Stand-in for com.vector.update_app.listener.ExceptionHandler of the update-app library (Vector),
 * which is not served. Written from the app's use in custom/AppUpdater and the update dialog.
 */
package com.vector.update_app.listener;

/** Receives exceptions the updater catches, such as a dialog that could not be shown. */
public interface ExceptionHandler {
    void onException(Exception e);
}
