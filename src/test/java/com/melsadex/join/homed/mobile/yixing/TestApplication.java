/*
 * Extends the real MobileApplication so each test starts from fresh process-wide state. Before the
 * parent's onCreate runs, it sets the listed classes' static self-typed fields to null and puts
 * Glide's ViewTarget tag fields back to their start values. It then writes the test server
 * addresses into the app's settings. All of this happens before super.onCreate, so the app's own
 * start-up sees empty singletons and the test addresses.
 */
package com.melsadex.join.homed.mobile.yixing;

import com.melsadex.join.mobile.application.MobileApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's own Application, started with its server settings pointed at the test backend. Each
 * test gets a new Application, as a new process would: the singletons that keep the previous
 * process's Context are dropped first.
 */
public class TestApplication extends MobileApplication {
    /**
     * These are fully qualified class names. Each one must load, because a name that cannot be
     * found makes onCreate throw. The two UserActionPoster entries are different classes in
     * different packages, and so are the two WebSocketManager entries.
     */
    private static final String[] PER_PROCESS = {
            "com.melsadex.join.homed.api.UserPrefs",
            "com.melsadex.join.homed.database.dbHelper",
            "com.melsadex.join.homed.LoginManager",
            "com.melsadex.join.homed.action.ActionStore",
            "com.melsadex.join.homed.action.UserActionPoster",
            "com.melsadex.join.homed.mobile.yixing.action.UserActionPoster",
            "cn.melsadex.android.net.imgcache.ImageCache",
            "com.melsadex.join.homed.mobile.yixing.account.Tourist",
            "com.melsadex.join.homed.mobile.yixing.event.EventNotifier",
            "com.melsadex.join.homed.mobile.yixing.music.MusicPlayerManager",
            "com.melsadex.join.homed.mobile.yixing.message.WebSocketManager",
            "com.melsadex.join.homed.mobile.yixing.message.SendMessage",
            "com.melsadex.join.homed.websocket.WebSocketManager",
            "com.melsadex.join.homed.mobile.yixing.push.ScreenCastController",
    };

    @Override
    public void onCreate() {
        for (String name : PER_PROCESS) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Only static, non-final fields whose declared type is exactly the class
                    // itself are reset. For example, a dbHelper-typed static field inside dbHelper
                    // becomes null, while constants and static fields of other types keep their
                    // values.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType().getName().equals(name)) {
                        // setAccessible lets the reflective set reach private fields.
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Any reflective failure stops application creation, so a renamed or removed class
                // in the list shows up at once instead of as stale state later.
                throw new IllegalStateException(e);
            }
        }
        try {
            // Glide's tag id may be set once a process (MobileApplication sets it)
            Class<?> viewTarget = Class.forName("com.bumptech.glide.request.target.ViewTarget");
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field f = viewTarget.getDeclaredField(name);
                f.setAccessible(true);
                // tagId is set back to null and isTagUsedAtLeastOnce to false, the values of a
                // fresh process, so the app's start-up can set the tag id again.
                f.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The settings are written before super.onCreate, so the app's start-up reads the test
        // server addresses and not the ones saved earlier.
        TestBackend.pointApp(this);
        super.onCreate();
    }
}
