// Stand-in for Google Play services API client: the outcome of a call, carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
