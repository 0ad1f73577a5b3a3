// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.UriDataSource;

public class HlsChunkSource {

    final HlsPlaylist playlist;

    public HlsChunkSource(boolean isMaster, UriDataSource dataSource, HlsPlaylist playlist,
                          HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider) {
        this.playlist = playlist;
    }
}
