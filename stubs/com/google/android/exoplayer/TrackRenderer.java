// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer;

/**
 * Holds its sources; its duration is the longest that they know.
 */
public abstract class TrackRenderer {

    private final SampleSource[] sources;

    protected TrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    long getDurationMs() {
        long duration = ExoPlayer.UNKNOWN_TIME;
        for (SampleSource source : sources) {
            duration = Math.max(duration, source.getDurationMs());
        }
        return duration;
    }

    protected void handleMessage(int messageType, Object message) {
    }
}
