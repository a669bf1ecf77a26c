/*
 * Stand-in for ExoPlayer 2.8's player, written for this app. It replaces the video player with a
 * renderer that decodes nothing: it keeps the player's state (idle, buffering, ready), playWhenReady
 * and repeat mode and its listeners, and reports ready after prepare, on the main thread. No media
 * is read, so the duration is 0.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        setPlaybackState(STATE_BUFFERING);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState == STATE_BUFFERING) setPlaybackState(STATE_READY);
            }
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getDuration() {
        return 0;
    }

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) return;
        this.playbackState = playbackState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
