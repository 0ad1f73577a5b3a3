// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

    public final boolean dynamic;
    public final UtcTimingElement utcTiming;
    private final List<Period> periods;

    public MediaPresentationDescription(boolean dynamic, UtcTimingElement utcTiming, List<Period> periods) {
        this.dynamic = dynamic;
        this.utcTiming = utcTiming;
        this.periods = periods;
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
