/*
 * Stand-in for com.vector.update_app.UpdateCallback of the update-app library (Vector), which is
 * not served. Written from the app's subclasses in custom/AppUpdater.
 */
package com.vector.update_app;

/** Turns the update check's response into an UpdateAppBean and hears the outcome. */
public abstract class UpdateCallback {

    /** Builds the bean from the server's response text. */
    protected abstract UpdateAppBean parseJson(String json);

    /** A newer version is offered and was not ignored by the user. */
    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    /** No update: the check failed, the version is current or was ignored. */
    protected void noNewApp(String error) {
    }
}
