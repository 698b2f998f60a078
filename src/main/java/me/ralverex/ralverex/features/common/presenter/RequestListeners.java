package me.ralverex.ralverex.features.common.presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.ralverex.ralverex.features.common.model.RequestBase;

/**
 * The request listeners a presenter registered. They are added to their requests from the screen's
 * creation on (a request that the creation starts may answer at once, e.g. a missing permission)
 * and while the presenter is started, and removed when it stops, so no callback reaches a stopped
 * screen; the presenter refreshes its views from the requests' state in onStart.
 */
final class RequestListeners {
    private static final class Entry {
        final RequestBase request;
        final RequestBase.Listener listener;
        final RequestBase.OnAbortListener onAbortListener;
        final boolean abortRequestOnUnregister;
        boolean isAdded;

        Entry(RequestBase request, RequestBase.Listener listener, RequestBase.OnAbortListener onAbortListener, boolean abortRequestOnUnregister) {
            this.request = request;
            this.listener = listener;
            this.onAbortListener = onAbortListener;
            this.abortRequestOnUnregister = abortRequestOnUnregister;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private boolean isStarted = true;

    void register(RequestBase request, RequestBase.Listener listener, RequestBase.OnAbortListener onAbortListener, boolean abortRequestOnUnregister) {
        Entry entry = new Entry(request, listener, onAbortListener, abortRequestOnUnregister);
        entries.add(entry);
        if (isStarted) {
            add(entry);
        }
    }

    void unregister(RequestBase request, RequestBase.Listener listener) {
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.request == request && entry.listener == listener) {
                remove(entry, entry.abortRequestOnUnregister);
                iterator.remove();
            }
        }
    }

    /**
     * Takes the listeners of the given requests, or of all requests when none is given, off their
     * requests until the next start; they stay registered.
     */
    void remove(boolean abortRequests, RequestBase... requests) {
        for (Entry entry : entries) {
            if (requests.length == 0 || contains(requests, entry.request)) {
                remove(entry, abortRequests);
            }
        }
    }

    void unregisterAll() {
        for (Entry entry : entries) {
            remove(entry, entry.abortRequestOnUnregister);
        }
        entries.clear();
    }

    void onStart() {
        isStarted = true;
        for (Entry entry : new ArrayList<>(entries)) {
            add(entry);
        }
    }

    void onStop() {
        isStarted = false;
        for (Entry entry : entries) {
            remove(entry, false);
        }
    }

    private static void add(Entry entry) {
        if (!entry.isAdded) {
            entry.isAdded = true;
            entry.request.addListener(entry.listener, entry.onAbortListener);
        }
    }

    private static void remove(Entry entry, boolean abortRequest) {
        if (entry.isAdded) {
            entry.isAdded = false;
            entry.request.removeListener(entry.listener, abortRequest);
        }
    }

    private static boolean contains(RequestBase[] requests, RequestBase request) {
        for (RequestBase item : requests) {
            if (item == request) {
                return true;
            }
        }
        return false;
    }
}
