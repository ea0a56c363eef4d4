// Stand-in for Google Play services API client: the outcome of a call. Here the outcome is
// always ready, so a callback gets it at once, on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
