package me.ralverex.ralverex.features.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import me.ralverex.ralverex.features.common.model.utils.Abortable;
import me.ralverex.ralverex.features.common.model.utils.Creator;

/**
 * Keeps the requests of one group (cards, cart, subscriptions, delivery address), including the
 * ones created per call, so that the group's abort() and clear() reach all of them.
 */
public class RequestsObserver {

    private final Set<RequestBase> requests = Collections.newSetFromMap(new WeakHashMap<>());

    public Observer createObserver(RequestBase request) {
        requests.add(request);
        return changedRequest -> requests.add(changedRequest);
    }

    /**
     * Runs block as the request's work: it starts the request, or continues it when the request
     * was already started.
     */
    public void perform(RequestBase request, Creator<? extends Abortable> block) {
        requests.add(request);
        if (request.isUpdating()) {
            request.continueRequest(block.create());
        } else {
            request.startRequest(block);
        }
    }

    public void abort() {
        for (RequestBase request : new ArrayList<>(requests)) {
            request.abort();
        }
    }

    public void clear() {
        for (RequestBase request : new ArrayList<>(requests)) {
            request.clear();
        }
    }

    public interface Observer {
        void onRequestStateChanged(RequestBase request);
    }
}
