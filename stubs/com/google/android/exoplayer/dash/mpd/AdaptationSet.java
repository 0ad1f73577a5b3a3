// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash.mpd;

public class AdaptationSet {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int type;
    private final boolean hasContentProtection;

    public AdaptationSet(int type, boolean hasContentProtection) {
        this.type = type;
        this.hasContentProtection = hasContentProtection;
    }

    public boolean hasContentProtection() {
        return hasContentProtection;
    }
}
