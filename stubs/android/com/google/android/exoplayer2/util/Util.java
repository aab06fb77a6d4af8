// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.util.Util (not served): inferContentType only.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

/**
 * Only inferContentType; the real Util has many more helpers.
 */
public final class Util {

    private Util() {
    }

    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (fileName.endsWith(".ism")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
