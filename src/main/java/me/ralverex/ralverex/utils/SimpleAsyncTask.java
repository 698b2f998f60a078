package me.ralverex.ralverex.utils;

/**
 * Runs doInBackground on a worker thread, then onPostExecute on the main thread.
 */
public abstract class SimpleAsyncTask {
    protected abstract Object doInBackground(Object param);

    protected void onPostExecute() {
    }

    public void execute(Object param) {
        new Thread(() -> {
            doInBackground(param);
            CommonUtils.postToMainThread(this::onPostExecute);
        }).start();
    }
}
