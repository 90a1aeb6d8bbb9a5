// Stand-in for Play Core's Task: an already finished task, with a result or a failure.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T mResult;
    private final Exception mFailure;

    public Task(T result, Exception failure) {
        mResult = result;
        mFailure = failure;
    }

    public boolean isSuccessful() {
        return mFailure == null;
    }

    public T getResult() {
        if (mFailure != null) {
            // Any failure comes out as an IllegalStateException here, while the real Play Core
            // Task throws a RuntimeExecutionException.
            throw new IllegalStateException(mFailure);
        }
        return mResult;
    }

    /** The listener is called on the main thread, after the caller returns. */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
