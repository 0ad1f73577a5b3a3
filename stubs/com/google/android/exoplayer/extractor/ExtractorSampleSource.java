// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;

public class ExtractorSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadError(int sourceId, IOException e);
    }

    public ExtractorSampleSource(Uri uri, UriDataSource dataSource, DefaultAllocator allocator,
                                 int requestedBufferSize, Handler eventHandler, EventListener eventListener,
                                 int eventSourceId) {
    }
}
