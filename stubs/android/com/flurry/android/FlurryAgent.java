// Stand-in for com.flurry.android.FlurryAgent (no served Flurry has init(Context, String)): sends
// nothing, only remembers that it was initialised.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static boolean initialized;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void init(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
