// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource (not served): its Factory is a DashMediaSource argument only.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
