/*
 * Stand-in for com.vector.update_app.listener.ExceptionHandlerHelper of the update-app library
 * (Vector), which is not served. Written from the app's use in custom/AppUpdater and the update
 * dialog.
 */
package com.vector.update_app.listener;

/** Holds the one ExceptionHandler of the updater. */
public final class ExceptionHandlerHelper {

    private static ExceptionHandler handler;

    private ExceptionHandlerHelper() {
    }

    public static void init(ExceptionHandler exceptionHandler) {
        handler = exceptionHandler;
    }

    /** The handler set by {@link #init}, or null. */
    public static ExceptionHandler getInstance() {
        return handler;
    }
}
