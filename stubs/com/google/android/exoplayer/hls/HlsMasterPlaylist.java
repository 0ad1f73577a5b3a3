// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;

import java.util.List;

public class HlsMasterPlaylist extends HlsPlaylist {

    /**
     * The attribute lists of its audio renditions.
     */
    public final List<String> audios;

    public HlsMasterPlaylist(List<String> audios) {
        super(ExoPlayer.UNKNOWN_TIME);
        this.audios = audios;
    }
}
