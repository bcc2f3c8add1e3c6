package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background job: onPreExecute on the calling (main) thread, doInBackground on one background
 * thread that all tasks share in the order of execute, then onPostExecute back on the main thread.
 */
public abstract class BaseTask {

    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "BaseTask");
        thread.setDaemon(true);
        return thread;
    });

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(() -> {
            final Object result = doInBackground();
            main.post(() -> {
                status = Status.FINISHED;
                onPostExecute(result);
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(final Object result) {
    }

    protected void onCancelled() {
    }
}
