// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.source.MediaSource (not served). open() is the
// stand-in's own: it opens the media's bytes for the stand-in player.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    InputStream open() throws IOException;
}
