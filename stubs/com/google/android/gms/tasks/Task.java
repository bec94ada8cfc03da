// Stand-in for Google Play services' Task (com.google.android.gms.tasks): an operation's outcome,
// set once through a TaskCompletionSource. Listeners added before completion run when it
// completes; after that, at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Like the library, throws when the task failed or has not completed. */
    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // Plain RuntimeException here, while Play services throws RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            // This runs on the calling or completing thread, while Play services calls listeners
            // on the main thread.
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    void complete(TResult result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
