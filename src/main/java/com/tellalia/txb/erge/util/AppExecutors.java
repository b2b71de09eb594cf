/*
 * Holds three executors for different kinds of work. Disk work runs one task at a time on a single
 * background thread, network work runs on a fixed pool of three threads, and main-thread work is
 * posted to the main Looper. Callers pick one through the getters.
 */
package com.tellalia.txb.erge.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * This is the network pool size, so at most three network tasks run at once and any others
     * wait in the pool's queue.
     */
    private static final int THREAD_POOL_SIZE = 3;
    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    @VisibleForTesting
    AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public AppExecutors() {
        this(new BackgroundExecutor(),
                Executors.newFixedThreadPool(THREAD_POOL_SIZE),
                new MainThreadExecutor());
    }

    public Executor getDiskIOExecutor() {
        return diskIO;
    }

    public Executor getNetworkIOExecutor() {
        return networkIO;
    }

    public Executor getMainThreadExecutor() {
        return mainThread;
    }

    /**
     * Runnables go to the main thread's message queue in order and run asynchronously, never
     * inline in execute.
     */
    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            handler.post(runnable);
        }

    }

}
