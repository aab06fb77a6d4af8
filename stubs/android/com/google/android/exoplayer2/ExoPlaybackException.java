// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.ExoPlaybackException (not served): the error passed to onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
