// Stand-in for Google Mobile Ads (AdMob): start-up call; no ads are served, so there is nothing
// to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
