// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public class DashChunkSource {

    public interface EventListener {
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    /**
     * All arguments are ignored here, whereas ExoPlayer's DashChunkSource builds chunks from the
     * manifest's representations.
     */
    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher,
                           DefaultDashTrackSelector trackSelector, UriDataSource dataSource,
                           FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs,
                           long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener,
                           int eventSourceId) {
    }
}
