// Stand-in for the Google Mobile Ads SDK's banner view (not served here): an empty view that
// keeps the request it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public d request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(d request) {
        this.request = request;
    }

    public void a() {
        request = null;
    }
}
