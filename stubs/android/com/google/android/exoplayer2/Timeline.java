// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.Timeline (not served): a listener argument type only.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
