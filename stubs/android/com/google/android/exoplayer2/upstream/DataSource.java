// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.DataSource (not served). The stand-in's
// whole read API is open(Uri), which the stand-in player reads to the end.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    InputStream open(Uri uri) throws IOException;
}
