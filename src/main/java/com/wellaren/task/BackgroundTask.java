/*
 * Gives every task one shared daemon thread plus a callback on the main thread. execute marks the
 * task RUNNING, runs onPreExecute at once, and queues doInBackground. The result is then posted
 * back to the main thread, where status turns FINISHED just before onPostExecute receives it.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on a background thread, between onPreExecute on the caller's thread and
 * onPostExecute on the main thread. Tasks run one at a time in the order they were started, so
 * a sign-out finishes before the reload started after it.
 */
public abstract class BackgroundTask {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            // A daemon thread does not keep the JVM from exiting, for example at the end of unit
            // tests.
            thread.setDaemon(true);
            return thread;
        }
    });

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute() {
        status = TaskStatus.RUNNING;
        onPreExecute();
        // Bound to the main looper whatever thread calls execute, so onPostExecute always runs on
        // the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute never runs, which
                // is why the tasks here return their exception instead of throwing it.
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = TaskStatus.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
