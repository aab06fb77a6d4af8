// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource (not served): reads the manifest at its Uri, no chunks.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends ExtractorMediaSource {

    public SsMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultSsChunkSource.Factory chunkSourceFactory,
                         Handler eventHandler, Object eventListener) {
        // Chunk factory and event arguments ignored.
        super(uri, manifestDataSourceFactory);
    }
}
