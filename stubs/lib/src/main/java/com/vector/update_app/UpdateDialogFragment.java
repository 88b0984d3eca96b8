/*
 * Stand-in for com.vector.update_app.UpdateDialogFragment of the update-app library (Vector),
 * which is not served. This app shows its own update dialog (custom/HomedUpdateDialogFragment)
 * and only asks whether the library's default dialog is showing; this build never shows that
 * dialog, so only its "showing" flag is kept.
 */
package com.vector.update_app;

/**
 * Unlike the library's, not a DialogFragment.
 */
public final class UpdateDialogFragment {

    /** Whether the library's default update dialog is on screen; it never is in this build. */
    public static boolean isShow = false;

    private UpdateDialogFragment() {
    }
}
