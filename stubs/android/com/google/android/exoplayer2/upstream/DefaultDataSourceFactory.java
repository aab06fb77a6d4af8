// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not served):
// file:///android_asset/NAME from the context's assets, other file paths from disk, the rest through the base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;

/**
 * Ignores the bandwidth listener and sends content URIs to the base factory, which the real
 * DefaultDataSource opens itself.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            if (uri.getScheme() != null && !uri.getScheme().equals("file")) {
                return baseDataSourceFactory.createDataSource().open(uri);
            }
            String path = uri.getPath();
            if (path.startsWith(ASSET_PREFIX)) {
                return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            }
            return new FileInputStream(path);
        };
    }
}
