/*
 * Stand-in for com.vector.update_app.listener.IUpdateDialogFragmentListener of the update-app
 * library (Vector), which is not served. The app's update dialog only keeps a reference of this
 * type and calls nothing on it, so it declares nothing.
 */
package com.vector.update_app.listener;

/** Listener the update dialog may be given; nothing is called on it in this app. */
public interface IUpdateDialogFragmentListener {
}
