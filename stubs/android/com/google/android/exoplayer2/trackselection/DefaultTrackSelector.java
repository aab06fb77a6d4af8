// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (not served): selects nothing; the stand-in player has one stream.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
