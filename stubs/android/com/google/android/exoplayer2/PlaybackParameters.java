// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.PlaybackParameters (not served): a listener argument type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
