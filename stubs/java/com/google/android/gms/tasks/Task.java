// Stand-in for Google Play services' Task: an already finished task, with a result or a failure.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T mResult;
    private final Exception mFailure;

    public Task(T result, Exception failure) {
        mResult = result;
        mFailure = failure;
    }

    /** Throws the failure when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (mFailure != null) {
            if (exceptionType.isInstance(mFailure)) {
                throw exceptionType.cast(mFailure);
            }
            // A failure of any other type comes out as an IllegalStateException here, while the
            // real Task wraps it in a RuntimeExecutionException.
            throw new IllegalStateException(mFailure);
        }
        return mResult;
    }

    /** The listener is called on the main thread, after the caller returns. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
