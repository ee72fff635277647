package com.google.android.gms.ads;

/**
 * Stand-in for the banner's callbacks of Google Mobile Ads, under the names the app overrides.
 */
public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
