// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that plays nothing: it keeps the state, the play-when-ready flag and a position that
 * advances with elapsed time, and reports every change to its listeners on its looper.
 */
public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        /**
         * This stub never calls onPlayerError or onPlayWhenReadyCommitted, whereas ExoPlayer calls
         * them when playback fails and once a play-when-ready change takes effect.
         */
        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The stub ignores the buffer durations, while ExoPlayer uses them as the media it must
         * buffer before starting and after a rebuffer.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayer(rendererCount);
        }
    }

    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionSinceMs;

    private ExoPlayer(int rendererCount) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        selectedTracks = new int[rendererCount];
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_READY);
            }
        });
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionSinceMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            changed();
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionSinceMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) {
            state = STATE_READY;
        }
        changed();
    }

    public synchronized void stop() {
        setState(STATE_IDLE);
    }

    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    /**
     * The longest duration that the renderers' sources know, or UNKNOWN_TIME.
     */
    public synchronized long getDuration() {
        long duration = UNKNOWN_TIME;
        for (TrackRenderer renderer : renderers) {
            duration = Math.max(duration, renderer.getDurationMs());
        }
        return duration;
    }

    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && state == STATE_READY) {
            position += SystemClock.elapsedRealtime() - positionSinceMs;
        }
        long duration = getDuration();
        return duration == UNKNOWN_TIME ? position : Math.min(position, duration);
    }

    /**
     * In this stub this is the share of the duration already played, not buffered, unlike
     * ExoPlayer, which reports how far the loaded media reaches.
     */
    public synchronized int getBufferedPercentage() {
        long duration = getDuration();
        return duration <= 0 ? 0 : (int) (getCurrentPosition() * 100 / duration);
    }

    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    public void sendMessage(final TrackRenderer component, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                component.handleMessage(messageType, message);
            }
        });
    }

    public void blockingSendMessage(TrackRenderer component, int messageType, Object message) {
        // The stub handles the message at once on the calling thread, whereas ExoPlayer hands it
        // to its playback thread and blocks until it is handled.
        component.handleMessage(messageType, message);
    }

    public Looper getPlaybackLooper() {
        return handler.getLooper();
    }

    private synchronized void setState(int state) {
        if (this.state != state) {
            positionMs = getCurrentPosition();
            positionSinceMs = SystemClock.elapsedRealtime();
            this.state = state;
            changed();
        }
    }

    /**
     * Reports the change on the looper and schedules the end of the media while it plays.
     */
    private void changed() {
        handler.removeCallbacks(endRunnable);
        long duration = getDuration();
        if (playWhenReady && state == STATE_READY && duration != UNKNOWN_TIME) {
            handler.postDelayed(endRunnable, Math.max(0, duration - getCurrentPosition()));
        }
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
