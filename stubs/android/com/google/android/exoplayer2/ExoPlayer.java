// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.ExoPlayer (not served): the playback states and the listener the app implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Declares player states, listener and a subset of ExoPlayer's methods, lacking the real
 * interface's seeking and position calls.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void prepare(MediaSource mediaSource);

    void stop();

    void release();
}
