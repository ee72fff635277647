package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' start-up call. No ad service is reached.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
