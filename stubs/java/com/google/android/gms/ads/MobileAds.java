// Stand-in for the ad service's set-up call, which is not served from a public registry: it
// contacts no server and does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
