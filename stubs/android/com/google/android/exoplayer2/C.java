// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.C (not served): the content types Util.inferContentType returns.
package com.google.android.exoplayer2;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
