// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.hls.HlsMediaSource (not served): reads the playlist at its Uri, no segments.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends ExtractorMediaSource {

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        // Handler and listener are ignored.
        super(uri, dataSourceFactory);
    }
}
