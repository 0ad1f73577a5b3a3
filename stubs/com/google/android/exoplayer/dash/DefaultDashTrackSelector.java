// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash;

import android.content.Context;

public final class DefaultDashTrackSelector {

    private DefaultDashTrackSelector() {
    }

    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
                                                            boolean filterProtectedHdContent) {
        return new DefaultDashTrackSelector();
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector();
    }
}
