package com.melsadex.join.homed.mobile.yixing.event;

import java.util.Observable;

/**
 * Process-wide event channel: the music player, its service, notification and screens register as
 * observers, and MusicPlayerManager hands itself over as the payload after each state change.
 */
public final class EventNotifier extends Observable {

    private static EventNotifier instance;

    private EventNotifier() {
    }

    /**
     * Every observer receives every event and filters by payload type, as MusicLockActivity does.
     */
    public static EventNotifier getInstance() {
        if (instance == null) {
            instance = new EventNotifier();
        }
        return instance;
    }

    /**
     * Delivers data to every registered observer at once, on the calling thread. setChanged comes
     * first, or Observable would skip the delivery.
     */
    public static void notifyChanged(Object data) {
        EventNotifier notifier = getInstance();
        notifier.setChanged();
        notifier.notifyObservers(data);
    }

    /**
     * Sent by the music service once a new song has started playing, so screens can show its
     * details; delivered the same way as notifyChanged.
     */
    public static void notifyMusicChanged(Object data) {
        // Observers cannot tell this call apart from notifyChanged; only the sender's intent
        // differs.
        notifyChanged(data);
    }
}
