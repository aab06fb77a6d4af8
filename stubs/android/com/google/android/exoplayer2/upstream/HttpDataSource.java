// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.HttpDataSource (not served): a DataSource for http(s) addresses.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
