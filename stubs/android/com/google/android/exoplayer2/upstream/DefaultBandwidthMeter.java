// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not served): passed to the data-source factories, measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
