// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.dash.DashMediaSource (not served): reads the manifest at its Uri, no chunks.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends ExtractorMediaSource {

    public DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultDashChunkSource.Factory chunkSourceFactory,
                           Handler eventHandler, Object eventListener) {
        // Chunk factory and event arguments ignored.
        super(uri, manifestDataSourceFactory);
    }
}
