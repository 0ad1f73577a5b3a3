// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.OffsetDateTime;

/**
 * Resolves the direct scheme, whose value is the server's time as an xs:dateTime.
 */
public final class UtcTimingElementResolver {

    public interface UtcTimingCallback {
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private UtcTimingElementResolver() {
    }

    public static void resolveTimingElement(UriDataSource uriDataSource, UtcTimingElement timingElement,
                                            long timingElementElapsedRealtime, UtcTimingCallback callback) {
        if (!"urn:mpeg:dash:utc:direct:2012".equals(timingElement.schemeIdUri)) {
            callback.onTimestampError(timingElement, new IOException("Unsupported UtcTiming scheme"));
            return;
        }
        String value = timingElement.value;
        try {
            // An xs:dateTime without a time zone is taken as UTC.
            long serverTimeMs = OffsetDateTime.parse(value.matches(".*(Z|[+-]\\d{2}:\\d{2})$") ? value : value + "Z")
                    .toInstant().toEpochMilli();
            callback.onTimestampResolved(timingElement, serverTimeMs - timingElementElapsedRealtime);
        } catch (DateTimeException e) {
            callback.onTimestampError(timingElement, new IOException(e));
        }
    }
}
