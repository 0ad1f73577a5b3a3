/*
 * Bundles the widgets an audio player shows progress on: a position label, a duration label, a
 * remaining-time label and a seek bar. Each constructor fills a different subset of these and sets
 * the rest to null.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import android.widget.SeekBar;
import android.widget.TextView;

public class AudioPlayerView {

    public final SeekBar mSeekBar;
    public final TextView currentPosition;
    public final TextView timeLeft;
    public final TextView duration;

    public AudioPlayerView(TextView currentPosition, TextView duration, SeekBar mSeekBar){
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = null;
    }

    /**
     * Java tells this constructor apart from the first one only by argument order, with the
     * SeekBar second instead of third. This one drops duration instead of timeLeft.
     */
    public AudioPlayerView(TextView currentPosition, SeekBar mSeekBar, TextView timeLeft){
        this.currentPosition = currentPosition;
        this.duration = null;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
    }

    public AudioPlayerView(TextView currentPosition, TextView duration, TextView timeLeft, SeekBar mSeekBar){
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
    }

    public AudioPlayerView(TextView currentPosition, TextView duration, TextView timeLeft){
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.timeLeft = timeLeft;
        this.mSeekBar = null;
    }
}
