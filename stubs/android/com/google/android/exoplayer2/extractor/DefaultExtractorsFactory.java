// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (not served): an ExtractorMediaSource argument only.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
