// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.LoadControl (not served): the type ExoPlayerFactory takes.
package com.google.android.exoplayer2;

public interface LoadControl {
}
