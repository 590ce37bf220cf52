package com.zalmelin.standin;

/**
 * What the tests of resources set in the server stand-in's store that no job of theirs sets: events placed.
 */
public final class ResourceProbe {

    private ResourceProbe() {
    }

    /**
     * Places the first event of the activity at the absolute slot, with these resources.
     */
    public static void place(final StandInServer server, final int project, final int activity, final int slot,
            final boolean locked, final int... resources) {
        final ProjectStore store = server.project(project);
        synchronized (store) {
            final Event event = (Event) Courses.events(store.data, store.data.item(activity, Activity.class)).get(0);
            event.slot = slot;
            event.positionLock = locked;
            event.resources = resources.clone();
        }
    }
}
