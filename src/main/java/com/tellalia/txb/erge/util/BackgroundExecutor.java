/*
 * Runs every submitted task one after another on a single background thread, in submission order.
 */
package com.tellalia.txb.erge.util;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor implements Executor {

    private final Executor executor;

    public BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

}
