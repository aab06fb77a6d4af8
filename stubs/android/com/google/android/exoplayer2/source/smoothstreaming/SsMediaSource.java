// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource (not served): reads the manifest at its Uri, no chunks.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public final class SsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory manifestDataSourceFactory;

    public SsMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultSsChunkSource.Factory chunkSourceFactory,
                         Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        return manifestDataSourceFactory.createDataSource().open(uri);
    }
}
