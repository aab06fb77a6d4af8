// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.upstream.DefaultAllocator (not served): a DefaultLoadControl argument only.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
