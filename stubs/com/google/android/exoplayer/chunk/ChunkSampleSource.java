// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.dash.DashChunkSource;

import java.io.IOException;

public class ChunkSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long positionUs);
    }

    /**
     * Every argument is ignored and nothing is loaded, whereas ExoPlayer's ChunkSampleSource loads
     * media chunks from its chunk source.
     */
    public ChunkSampleSource(DashChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
                             Handler eventHandler, EventListener eventListener, int eventSourceId) {
    }
}
