package me.ralverex.ralverex.features.common.model;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.utils.Abortable;
import me.ralverex.ralverex.features.common.model.utils.Creator;
import me.ralverex.ralverex.features.common.model.utils.RequestError;

/**
 * Base of every model that loads or sends something: it holds whether a request is running, the
 * error it ended with, the running work (an Abortable) and the listeners told of each change. All
 * calls are made on the main thread.
 */
public abstract class RequestBase {

    private final List<ListenerHolder> listeners = new ArrayList<>();
    private boolean isUpdating;
    private RequestError error;
    private Abortable abortable;
    /**
     * Counts the starts, so a creator that finished its request synchronously does not leave its
     * result as the running work.
     */
    private int generation;
    private Object state;
    private RequestsObserver.Observer observer;

    public boolean isUpdating() {
        return isUpdating;
    }

    public RequestError getError() {
        return error;
    }

    public void resetError() {
        error = null;
    }

    /**
     * The kind of the last started request, for models that run several (Profile.State ...).
     */
    public Object getState() {
        return state;
    }

    protected void setState(Object state) {
        this.state = state;
    }

    public RequestsObserver.Observer getObserver() {
        return observer;
    }

    public void setObserver(RequestsObserver.Observer observer) {
        this.observer = observer;
    }

    public boolean startRequest() {
        return startRequest(null);
    }

    /**
     * Starts a request; one still running is aborted first. Listeners see the start before the
     * creator runs, and the Abortable it returns becomes the running work.
     *
     * @return false if another request was running and got replaced
     */
    public boolean startRequest(Creator<? extends Abortable> creator) {
        boolean wasUpdating = isUpdating;
        if (wasUpdating) {
            abortRequest();
        }
        setUpdating();
        if (creator != null) {
            int startedGeneration = generation;
            Abortable created = creator.create();
            if (isUpdating && startedGeneration == generation && abortable == null) {
                abortable = created;
            }
        }
        return !wasUpdating;
    }

    /**
     * Makes abortable the running work of this request (the next step of it); a request that was
     * not running is started.
     */
    public Abortable continueRequest(Abortable abortable) {
        return continueRequest(abortable, null);
    }

    /**
     * @param holder the object the work belongs to; kept for callers that pass one, not used here
     */
    public Abortable continueRequest(Abortable abortable, Object holder) {
        if (!isUpdating) {
            setUpdating();
        }
        this.abortable = abortable;
        return abortable;
    }

    private void setUpdating() {
        generation++;
        isUpdating = true;
        error = null;
        abortable = null;
        onStateChanged(false, null);
    }

    /**
     * Ends the request successfully.
     */
    public void stopRequest() {
        generation++;
        isUpdating = false;
        error = null;
        abortable = null;
        onStateChanged(true, null);
    }

    public void fireError(RequestError error) {
        generation++;
        isUpdating = false;
        this.error = error;
        abortable = null;
        onStateChanged(false, error);
    }

    public void fireError(Enum<?> errorType) {
        fireError(new RequestError(errorType));
    }

    public void fireError(Enum<?> errorType, @StringRes int messageId) {
        fireError(new RequestError(errorType, App.getInjector().getApplicationContext().getString(messageId)));
    }

    public void fireUnknownError() {
        fireError(RequestError.createUnknownError());
    }

    public void fireNetworkError() {
        fireError(RequestError.createNetworkError());
    }

    /**
     * Cancels the running work without telling the listeners.
     */
    public void abortRequest() {
        Abortable abortable = this.abortable;
        generation++;
        this.abortable = null;
        if (isUpdating) {
            isUpdating = false;
            if (observer != null) observer.onRequestStateChanged(this);
        }
        if (abortable != null) {
            abortable.abort();
        }
    }

    /**
     * Cancels the running work; the listeners registered with an OnAbortListener hear of it.
     */
    public void abort() {
        boolean wasUpdating = isUpdating;
        abortRequest();
        if (wasUpdating) {
            for (ListenerHolder holder : new ArrayList<>(listeners)) {
                if (holder.onAbortListener != null && listeners.contains(holder)) {
                    holder.onAbortListener.onAbort();
                }
            }
        }
    }

    /**
     * Forgets the result; subclasses drop their data too.
     */
    public void clear() {
        error = null;
    }

    public void addListener(Listener listener) {
        addListener(listener, null);
    }

    public void addListener(Listener listener, OnAbortListener onAbortListener) {
        for (ListenerHolder holder : listeners) {
            if (holder.listener == listener) {
                holder.onAbortListener = onAbortListener;
                return;
            }
        }
        listeners.add(new ListenerHolder(listener, onAbortListener));
    }

    public void removeListener(Listener listener) {
        removeListener(listener, false);
    }

    /**
     * @param abortRequestIfFirst aborts the request when listener is the first one added (the one
     *                            that owns it)
     */
    public void removeListener(Listener listener, boolean abortRequestIfFirst) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).listener == listener) {
                listeners.remove(i);
                if (abortRequestIfFirst && i == 0) {
                    abort();
                }
                return;
            }
        }
    }

    /**
     * Removes the listeners of class listenerClass, e.g. left by a screen that is gone while this
     * model stays.
     */
    public void removeCachedListeners(Class<?> listenerClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener.getClass() == listenerClass) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Tells the listeners the current state, e.g. after data changed without a request.
     */
    public void notifyListeners() {
        notifyListeners(false, null);
    }

    private void onStateChanged(boolean isStopped, RequestError firedError) {
        if (observer != null) observer.onRequestStateChanged(this);
        notifyListeners(isStopped, firedError);
    }

    private void notifyListeners(boolean isStopped, RequestError firedError) {
        boolean isUpdating = this.isUpdating;
        RequestError error = this.error;
        for (ListenerHolder holder : new ArrayList<>(listeners)) {
            if (!listeners.contains(holder)) continue;
            Listener listener = holder.listener;
            listener.onStateChanged();
            listener.onStateUpdated(isUpdating, error);
            listener.onStateUpdated();
            if (!isUpdating) {
                listener.onStateUpdatedNotUpdating();
                if (isStopped) {
                    listener.onStateUpdatedWithoutError();
                }
            }
            if (firedError != null) {
                listener.onError(firedError);
            }
            listener.updateProgress();
        }
    }

    private static class ListenerHolder {
        final Listener listener;
        OnAbortListener onAbortListener;

        ListenerHolder(Listener listener, OnAbortListener onAbortListener) {
            this.listener = listener;
            this.onAbortListener = onAbortListener;
        }
    }

    /**
     * Each change of a request calls, in this order: onStateChanged, onStateUpdated(isUpdating,
     * error), onStateUpdated; when it is not running onStateUpdatedNotUpdating; when it has just
     * succeeded (stopRequest) onStateUpdatedWithoutError; when it has just failed onError; then
     * updateProgress.
     */
    public interface Listener {
        default void onStateChanged() {
        }

        default void onStateUpdated(boolean isUpdating, RequestError error) {
        }

        default void onStateUpdated() {
        }

        default void onStateUpdatedNotUpdating() {
        }

        default void onStateUpdatedWithoutError() {
        }

        default void onError(RequestError error) {
        }

        default void updateProgress() {
        }
    }

    /**
     * A listener that names its owner, so the owner's listeners can be told apart.
     */
    public interface ListenerExtra extends Listener {
        default String getListenerClassNamePrefix() {
            return "";
        }
    }

    public interface OnAbortListener {
        void onAbort();
    }
}
