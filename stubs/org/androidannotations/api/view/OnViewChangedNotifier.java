/* Stand-in for the AndroidAnnotations API's OnViewChangedNotifier: collects listeners while it is the current notifier and tells them when views change. */
package org.androidannotations.api.view;

import java.util.ArrayList;
import java.util.List;

/**
 * One notifier is "current" at a time (set with replaceNotifier); registerOnViewChangedListener
 * adds to the current one, and notifyViewChanged calls every listener of this notifier.
 */
public class OnViewChangedNotifier {

    private static OnViewChangedNotifier currentNotifier;

    /**
     * A List, so a listener added twice is told twice; the library's LinkedHashSet tells it once.
     */
    private final List<OnViewChangedListener> listeners = new ArrayList<OnViewChangedListener>();

    /** Makes the given notifier current (null for none) and returns the one it replaces. */
    public static OnViewChangedNotifier replaceNotifier(OnViewChangedNotifier notifier) {
        OnViewChangedNotifier previous = currentNotifier;
        currentNotifier = notifier;
        return previous;
    }

    /** Adds the listener to the current notifier; does nothing when none is current. */
    public static void registerOnViewChangedListener(OnViewChangedListener listener) {
        if (currentNotifier != null) {
            currentNotifier.listeners.add(listener);
        }
    }

    public void notifyViewChanged(HasViews hasViews) {
        for (OnViewChangedListener listener : listeners) {
            listener.onViewChanged(hasViews);
        }
    }
}
