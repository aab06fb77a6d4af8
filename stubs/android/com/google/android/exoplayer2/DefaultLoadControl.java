// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.DefaultLoadControl (not served): buffering settings, unused by the stand-in player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {

    /**
     * All buffer settings are ignored.
     */
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    }
}
