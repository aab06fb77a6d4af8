// Stand-in for com.flurry.android.FlurryAgent (no served Flurry has init(Context, String)): an analytics
// SDK that sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void init(Context context, String apiKey) {
    }
}
