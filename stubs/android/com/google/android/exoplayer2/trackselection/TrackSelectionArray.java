// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.trackselection.TrackSelectionArray (not served): a listener argument type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
