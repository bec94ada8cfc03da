// Stand-in for Google Play services' TaskCompletionSource (com.google.android.gms.tasks): the
// producer side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    public Task<TResult> getTask() {
        return task;
    }
}
