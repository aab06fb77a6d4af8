// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource (not served): its Factory is an SsMediaSource argument only.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
