// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.ExtractorMediaSource (not served): a progressive stream at a Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        // Ignores the extractors, handler and listener, and reads the stream raw.
        this(uri, dataSourceFactory);
    }

    /** For the stand-ins of the other source types, which read their Uri the same way. */
    protected ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        return dataSourceFactory.createDataSource().open(uri);
    }
}
