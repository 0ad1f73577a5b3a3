// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.hls;

/**
 * A media playlist, whose duration is the sum of its segments', or a master playlist.
 */
public class HlsPlaylist {

    public final long durationMs;

    public HlsPlaylist(long durationMs) {
        this.durationMs = durationMs;
    }
}
