/*
 * Matches playback positions to subtitle cues and reports the active text. onPreparing parses the
 * cue list from the VTT URL only when the asset id differs from the previous one. The parser
 * callback stores the cues, resets the scan index and tells OnSubtitleDetect whether any cues
 * exist. onForward then scans forward from the last matched cue and passes either the matching
 * text or null to the listener. The other events are ignored.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import android.app.Activity;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.utils.Subtitle;
import es.selteria.projects.mods.playercore.audioplayer.utils.SubtitlesParser;
import es.selteria.projects.mods.playercore.audioplayer.utils.listeners.SubtitleListener;

import java.util.List;

public class SubtitleManager implements PlayerEventListener {
    public static final String TAG = "SubtitleManager";


    final Activity activity;
    private String mUrlVtt;
    private List<Subtitle> mSubtitles;
    /**
     * Index where the next scan starts, so each tick only looks forward from the last matched cue.
     */
    private int mLastSubtitle;
    private Asset mAsset;
    /**
     * Previous position, compared in onForward to detect a backward jump.
     */
    private int lastPosition;

    final OnSubtitleDetect mOnSubtitleDetect;

    public SubtitleManager(final Activity activity, final String urlVtt, final OnSubtitleDetect onSubtitleDetect) {
        this.activity = activity;
        this.mUrlVtt = urlVtt;
        this.mOnSubtitleDetect = onSubtitleDetect;
    }

    @Override
    public void onPreparing(Asset asset, PlayerControl playerControl) {
        if (playerControl != null) {
            if (mOnSubtitleDetect != null) {
                // Preparing the same asset id again skips parsing and keeps the earlier cues;
                // asset.getId() must be non-null here.
                if (mAsset == null || !asset.getId().equals(mAsset.getId())) {
                    SubtitlesParser.subtitlesParser(activity, mUrlVtt, new SubtitleListener() {
                        @Override
                        public void setSubtitle(final List<Subtitle> subtitles, String linkSrt) {

                            mSubtitles = subtitles;
                            mLastSubtitle = 0;
                            if (mSubtitles == null || mSubtitles.size() == 0) {
                                mOnSubtitleDetect.enableSubtitles(false, linkSrt);
                            } else {
                                mOnSubtitleDetect.enableSubtitles(true, linkSrt);
                            }
                        }
                    });
                }
            }
            // Updated even when no listener is set, so the next id comparison sees this asset.
            mAsset = asset;
        }
    }


    @Override
    public void onForward(Asset asset, int currentPosition) {
        if (mOnSubtitleDetect != null && mSubtitles != null && mSubtitles.size() > 0) {
            // The scan only moves forward, so a backward jump resets it to the first cue.
            if (lastPosition > currentPosition) {
                mLastSubtitle = 0;
            }
            checkSubtitle(currentPosition);
            lastPosition = currentPosition;
        }

    }

    /**
     * The scan expects cues sorted by start time. For cues [1000-3000] and [5000-7000] at position
     * 4000, the first cue is skipped and the second starts later, so null is reported. At 6000 the
     * second cue matches and the index moves to 1. A position past the last cue reports nothing.
     */
    private void checkSubtitle(int position) {
        boolean found = false;
        for (int i = mLastSubtitle; i < mSubtitles.size() && !found; i++) {
            long start = mSubtitles.get(i).getStart();
            long end = mSubtitles.get(i).getEnd();
            if (position >= start && position <= end) {
                found = true;
                mLastSubtitle = i;
                String subtitle = mSubtitles.get(i).getText();
                if (subtitle != null) {
                    mOnSubtitleDetect.onSubtitleDetect(subtitle);
                }
            } else if (position < start) {
                found = true;
                mOnSubtitleDetect.onSubtitleDetect(null);
            }
        }
    }

    @Override
    public void onPlayBegins(Asset asset, int duration) {

    }

    @Override
    public void onResume(Asset asset, int currentPosition) {
    }


    @Override
    public void onPause(Asset asset, int currentPosition) {
    }

    @Override
    public void onError(Asset asset, String msg) {
    }


    @Override
    public void onCompletion(Asset asset) {
    }

    public void onConfigurationChanged() {
    }


}
