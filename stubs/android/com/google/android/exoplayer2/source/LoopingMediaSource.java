// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.LoopingMediaSource (not served): the stand-in player
// re-reads a looping source from its start until stopped.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public InputStream open() throws IOException {
        return childSource.open();
    }
}
