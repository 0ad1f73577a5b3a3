/*
 * Keeps play, pause and stop controls, an optional seek bar and three optional time labels in step
 * with player events. onPreparing must come first: it stores the PlayerControl that the other
 * handlers read, hands it the seek-bar handler, resets every label to "-" and shows loading.
 * onPlayBegins enables the bar and fills the labels only when the control reports a positive
 * duration, and onForward then moves the bar as positions arrive. The inner SeekBarManager records
 * user drags and seeks on release, and its seeking flag stops onForward from moving the bar
 * mid-drag. A label reading "-" is shared state: it tells both onForward and the seek-bar handler
 * to leave progress alone.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.AudioPlayerView;
import es.selteria.projects.mods.playercore.audioplayer.model.CList;
import es.selteria.projects.mods.playercore.audioplayer.model.Controls;
import es.selteria.projects.mods.playercore.audioplayer.view.LoadingView;

import java.util.Formatter;
import java.util.Locale;

public class PlayerControlBarManager implements PlayerEventListener {


    public static final String TAG = "PlayerControlBarManager";

    /**
     * LONG_FORMAT is used only when the time is at least one hour, so hours carry no padding while
     * minutes and seconds always have two digits.
     */
    public static final String LONG_FORMAT = "%d:%02d:%02d";
    public static final String SHORT_FORMAT = "%02d:%02d";
    public static final String INI_TIME = "00:00";
    /**
     * Besides being shown, "-" is compared against label text in onForward and onProgressChanged
     * to tell whether a real duration is known.
     */
    public static final String NO_TIME = "-";

    /**
     * Used for runOnUiThread so view updates run on the UI thread.
     */
    final Activity activity;
    final LoadingView mLoadingView;
    final CList mPlay;
    /**
     * mPlay and mPause are used without null checks, so both must be present; mStop is optional.
     */
    final CList mPause;
    final CList mStop;
    /**
     * May be null, and in that case mSeekBarManager stays null as well.
     */
    final SeekBar mSeekBar;
    final TextView mCurrentPosition;
    final TextView mDuration;
    final TextView mTimeLeft;
    private SeekBarManager mSeekBarManager;
    /**
     * Null until onPreparing receives a non-null control; the handlers null-check it before use.
     */
    private PlayerControl mPlayerControl;

    /**
     * The seek bar starts disabled, and only onPlayBegins with a positive duration enables it.
     */
    public PlayerControlBarManager(final Activity activity, final Controls controls, final LoadingView loadingView, final AudioPlayerView audioPlayerView) {
        this.activity = activity;
        this.mLoadingView = loadingView;
        this.mPlay = controls.play;
        this.mPause = controls.pause;
        this.mStop = controls.stop;
        this.mCurrentPosition = audioPlayerView.currentPosition;
        this.mDuration = audioPlayerView.duration;
        this.mSeekBar = audioPlayerView.mSeekBar;
        this.mTimeLeft = audioPlayerView.timeLeft;
        if (this.mSeekBar != null) {
            mSeekBarManager = new SeekBarManager();
            this.mSeekBar.setOnSeekBarChangeListener(this.mSeekBarManager);
            this.mSeekBar.setEnabled(false);
        }
    }

    @Override
    public void onPreparing(final Asset asset, final PlayerControl playerControl) {
        // A null control makes the whole call a no-op and keeps any previous control.
        if (playerControl != null) {
            this.mPlayerControl = playerControl;
            // Passes the seek-bar handler to the control, which is null when there is no seek bar.
            this.mPlayerControl.onPreparing(activity, null, mSeekBarManager);
            if (mSeekBar != null) {
                mSeekBar.setProgress(this.mPlayerControl.getCurrentPosition());
                mSeekBar.setEnabled(false);
            }
            if (mCurrentPosition != null) {
                mCurrentPosition.setText(NO_TIME);
            }
            if (mDuration != null) {
                mDuration.setText(NO_TIME);
            }
            if (mTimeLeft != null) {
                mTimeLeft.setText(NO_TIME);
            }
            mLoadingView.showLoading();
        }
    }

    @Override
    public void onPlayBegins(final Asset asset, final int duration) {
        // The check uses the control's own duration, while the max uses the parameter; when the
        // duration is zero or less, the bar stays disabled and the labels keep "-".
        if (mSeekBar != null && mPlayerControl != null && mPlayerControl.getDuration() > 0) {
            mSeekBar.setMax(duration);
            mSeekBar.setEnabled(true);
        }
        if (mPlayerControl != null && mPlayerControl.getDuration() > 0) {
            if (mCurrentPosition != null) {
                mCurrentPosition.setText(getFormattedTime(mPlayerControl.getCurrentPosition()));
            }
            if (mDuration != null) {
                mDuration.setText(getFormattedTime(duration));
            }
            if (mTimeLeft != null) {
                // Time left starts at the full duration, so for example 125000 ms shows "02:05".
                mTimeLeft.setText(getFormattedTime(duration));
            }
        }
        // These control swaps run whether or not a duration was known.
        mLoadingView.hideLoading();
        mPlay.setVisibility(View.GONE);
        mPause.setVisibility(View.VISIBLE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(final Asset asset, final int currentPosition) {
        mPlay.setVisibility(View.GONE);
        mPause.setVisibility(View.VISIBLE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(final Asset asset, final int currentPosition) {
        mPlay.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.GONE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onForward(final Asset asset, final int currentPosition) {
        // mSeekBarManager is non-null whenever mSeekBar is, so this dereference is reached only
        // when the handler exists.
        if (mSeekBar != null && !mSeekBarManager.seeking) {
            // Clears the spinner once the player reports ExoPlayer.STATE_READY, for example after
            // a seek shown by onStopTrackingTouch.
            if (mPlayerControl != null && mPlayerControl.getState() == ExoPlayer.STATE_READY) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mLoadingView != null) {
                            mLoadingView.hideLoading();
                        }
                    }
                });
            }
            //The duration is 0, so prevent to run the mSeekBar progress
            if ((mCurrentPosition == null || !mCurrentPosition.getText().toString().equals(NO_TIME)) && asset != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mSeekBar.setProgress(currentPosition);
                    }
                });
            }
        }
    }

    @Override
    public void onCompletion(Asset asset) {
        // With an asset, play reappears only if the position is above zero; a null asset always
        // shows play and also hides stop, acting as a full reset.
        if (asset != null) {
            if (mPlayerControl != null && mPlayerControl.getCurrentPosition() > 0) {
                mPlay.setVisibility(View.VISIBLE);
            }
        } else {
            mPlay.setVisibility(View.VISIBLE);
        }
        mPause.setVisibility(View.GONE);
        if (mStop != null && asset == null) {
            mStop.setVisibility(View.GONE);
        }
        // Nothing below runs unless the control reports a positive duration.
        if (mPlayerControl != null && mPlayerControl.getDuration() > 0) {
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
                if (mPlayerControl != null) {
                    // The player is also rewound to 0, so the next start begins at the top.
                    mPlayerControl.seekTo(0);
                }
                // With an asset the bar stays enabled and the position label shows "00:00";
                // without one the bar is disabled and every label returns to "-".
                if (asset == null) {
                    mSeekBar.setEnabled(false);
                }
            }
            if (mCurrentPosition != null) {
                if (asset == null) {
                    mCurrentPosition.setText(NO_TIME);
                } else {
                    mCurrentPosition.setText(INI_TIME);
                }
            }
            if (mDuration != null && asset == null) {
                mDuration.setText(NO_TIME);
            }
            if (mTimeLeft != null && asset == null) {
                mTimeLeft.setText(NO_TIME);
            }
        }
    }

    @Override
    public void onError(final Asset asset, final String msg) {
        // Loading is hidden on the UI thread before the error is logged.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.hideLoading();
                }
            }
        });
        // If the asset or any of its content type, URL or id is null, only msg is logged;
        // otherwise the log names the asset and leaves out msg.
        if (asset == null || asset.getmContentType() == null || asset.getmUrl() == null || asset.getId() == null) {
            Log.e(TAG, msg);
        } else {
            String name = asset.getmContentType().name();
            Log.e(TAG, "Asset " + name + ": " + asset.getId() + "-" + asset.getmUrl());
        }
    }

    @Override
    public void onConfigurationChanged() {
    }

    /**
     * Besides tracking drags, it is also a MediaPlayer seek-complete listener, which hides the
     * loading view.
     */
    class SeekBarManager implements MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener {

        private static final String TAG = "SeekBarManager";

        /**
         * Last position picked by the user; onStopTrackingTouch seeks to it.
         */
        private int progressTracking;
        /**
         * True from the first user move until the touch is released; onForward reads it to avoid
         * fighting the drag.
         */
        public boolean seeking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mPlayerControl != null) {
                // Only user moves up to the duration are recorded. setProgress calls from the
                // player only refresh the labels.
                if (fromUser && progress <= mPlayerControl.getDuration()) {
                    progressTracking = progress;
                    seeking = true;
                }
            }
            // Labels still showing "-" are left untouched, so the placeholder survives
            // preparation.
            if (mCurrentPosition != null && !mCurrentPosition.getText().toString().equals(NO_TIME)) {
                mCurrentPosition.setText(getFormattedTime(progress));
            }
            if (mTimeLeft != null && !mTimeLeft.getText().toString().equals(NO_TIME)) {
                // Time left is duration minus progress; for example 180000 - 45000 = 135000 ms,
                // shown as "02:15".
                mTimeLeft.setText(getFormattedTime(mPlayerControl.getDuration() - progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTracking");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTracking");
            if (mPlayerControl != null) {
                // Loading stays visible until onSeekComplete or onForward in the ready state hides
                // it.
                mLoadingView.showLoading();
                mPlayerControl.seekTo(progressTracking);
            }
            // Clearing the flag lets onForward drive the bar again.
            seeking = false;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mLoadingView.hideLoading();
        }

    }

    /**
     * Converts milliseconds to text with the default locale: 3725000 ms is 3725 s, which is 1 h 2
     * min 5 s and shows "1:02:05"; 65000 ms shows "01:05".
     */
    private String getFormattedTime(int progress) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        int totalSeconds = progress / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        stringBuilder.setLength(0);
        return hours > 0 ?
                formatter.format(LONG_FORMAT, hours, minutes, seconds).toString()
                :
                formatter.format(SHORT_FORMAT, minutes, seconds).toString();
    }

}
