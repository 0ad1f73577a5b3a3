/*
 * Carries playback choices: a flag named forceMediaPlayer and two lists of content-type strings,
 * one for DASH and one for HLS. Either list may be null, depending on the constructor used.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import java.util.List;

public class PlaybackSettings {

    public final boolean forceMediaPlayer;
    public final List<String> mDashContentTypes;
    public final List<String> mHlsContentTypes;

    public PlaybackSettings(boolean forceMediaPlayer, List<String> mDashContentTypes, List<String> mHlsContentTypes) {
        this.forceMediaPlayer = forceMediaPlayer;
        this.mDashContentTypes = mDashContentTypes;
        this.mHlsContentTypes = mHlsContentTypes;
    }

    public PlaybackSettings(boolean forceMediaPlayer){
        this.forceMediaPlayer = forceMediaPlayer;
        this.mDashContentTypes = null;
        this.mHlsContentTypes = null;
    }

    /**
     * Takes the HLS list first, the reverse of the three-argument constructor's order, and sets
     * forceMediaPlayer to false.
     */
    public PlaybackSettings(List<String> mHlsContentTypes, List<String> mDashContentTypes){
        this.forceMediaPlayer = false;
        this.mDashContentTypes = mDashContentTypes;
        this.mHlsContentTypes = mHlsContentTypes;
    }
}
