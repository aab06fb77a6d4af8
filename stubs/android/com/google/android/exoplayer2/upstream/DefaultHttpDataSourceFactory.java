// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory (not served):
// opens http(s) addresses with HttpURLConnection (so the JVM's proxy settings apply), sending the user agent.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            // ExoPlayer rejects any non-2xx code, but this stub only rejects 400 and up.
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + uri);
            }
            return connection.getInputStream();
        };
    }
}
