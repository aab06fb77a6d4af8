// Stand-in for ExoPlayer 2.4's com.google.android.exoplayer2.SimpleExoPlayer (not served). It plays
// nothing aloud: prepare() reads the source's bytes on a background thread and reports buffering,
// ready (first bytes read), ended (end of stream; a LoopingMediaSource re-reads instead) or an I/O
// error to the listeners on the main looper. stop() and release() end the reading; nothing more is
// reported after them.
package com.google.android.exoplayer2;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
    // Pause between two passes of a looping source, standing in for the time one pass plays.
    private static final long LOOP_PASS_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private volatile Thread reader;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int audioStreamType = AudioManager.STREAM_MUSIC;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        stop();
        Thread thread = new Thread(() -> read(mediaSource), "SimpleExoPlayer reader");
        thread.setDaemon(true);
        reader = thread;
        report(thread, STATE_BUFFERING, null);
        thread.start();
    }

    private void read(MediaSource mediaSource) {
        Thread self = Thread.currentThread();
        byte[] buffer = new byte[8192];
        boolean ready = false;
        try {
            do {
                try (InputStream in = mediaSource.open()) {
                    while (reader == self && in.read(buffer) != -1) {
                        if (!ready) {
                            ready = true;
                            report(self, STATE_READY, null);
                        }
                    }
                }
                if (mediaSource instanceof LoopingMediaSource) {
                    Thread.sleep(LOOP_PASS_MS);
                }
            } while (reader == self && mediaSource instanceof LoopingMediaSource);
            report(self, STATE_ENDED, null);
        } catch (IOException e) {
            report(self, STATE_IDLE, e);
        } catch (InterruptedException e) {
            // stopped while waiting between passes
        }
    }

    // Posts a state change or an error to the main looper, dropped if the reader was replaced or stopped by then.
    private void report(Thread from, int state, IOException error) {
        mainHandler.post(() -> {
            if (reader != from) {
                return;
            }
            playbackState = state;
            for (EventListener listener : new ArrayList<>(listeners)) {
                if (error != null) {
                    listener.onPlayerError(new ExoPlaybackException(error));
                } else {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    @Override
    public void stop() {
        Thread thread = reader;
        reader = null;
        if (thread != null) {
            thread.interrupt();
        }
        // Set without notifying listeners, whereas ExoPlayer reports the move to idle.
        playbackState = STATE_IDLE;
    }

    @Override
    public void release() {
        stop();
    }

    /**
     * ExoPlayer scales output volume here, but this stub ignores the value.
     */
    public void setVolume(float volume) {
        // no audio output
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }
}
