// Stand-in for the Google Mobile Ads SDK's ad listener (not served here): d() loaded, a(int)
// failed to load, e() opened, a() closed, c() left the app.
package com.google.android.gms.ads;

public abstract class b_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
