/*
 * Drives a video player's on-screen controls from player lifecycle callbacks. Preparing, play
 * start, pause, resume, completion, progress, error and configuration-change events each update
 * the play, pause and stop buttons, the time labels, the seek bar, the loading view and the system
 * bars. onPreparing must run first, because it stores the asset and PlayerControl that later
 * callbacks and the seek bar listener read. A Handler shows the controller, fades it out three
 * seconds after the latest show(), and keeps a SHOW_PROGRESS chain aligned to whole seconds. The
 * surface is resized from the video aspect ratio when playback begins and when the configuration
 * changes.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.CList;
import es.selteria.projects.mods.playercore.audioplayer.model.Controls;
import es.selteria.projects.mods.playercore.audioplayer.model.VideoPlayerOptions;
import es.selteria.projects.mods.playercore.audioplayer.model.VideoPlayerView;
import es.selteria.projects.mods.playercore.audioplayer.utils.Subtitle;
import es.selteria.projects.mods.playercore.audioplayer.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoControlBarManager implements PlayerEventListener
{
    /**
     * Patterns used by getFormattedTime: SHORT_FORMAT when under an hour, LONG_FORMAT with
     * unpadded hours otherwise.
     */
    public static final String SHORT_FORMAT = "%02d:%02d";
    public static final String LONG_FORMAT = "%d:%02d:%02d";
    /**
     * FADE_OUT and SHOW_PROGRESS are Handler message codes; DEFAULT_TO is the delay in
     * milliseconds before FADE_OUT hides the controller.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int DEFAULT_TO = 3000;
    public static final String TAG = "PlayerControlBarManager";
    final Activity activity;
    final CList mPlay;
    final CList mPause;
    final CList mStop;
    final CList mController;
    final TextView mCurrentPosition;
    final TextView mDuration;
    final SeekBar mSeekBar;
    /**
     * Besides being a placeholder, NO_TIME works as a marker: onForward and SeekBarManager compare
     * label text with it to skip updates while the duration is unknown.
     */
    public static final String NO_TIME = "-";
    public static final String INI_TIME = "00:00";
    final TextView mTimeLeft;
    private final FrameLayout mVideoSurfaceContainer;
    private final SurfaceHolder mSurfaceHolder;
    private final VideoPlayerOptions mOptions;
    /**
     * Overlay added next to the surface container. It keeps the screen on, is hidden whenever
     * show() runs and is shown again when hideControllers hides a playing controller.
     */
    private RelativeLayout pauseControl;
    private Asset mAsset;
    private PlayerControl mPlayerControl;
    private List<Subtitle> mSubtitles;
    final LoadingView mLoadingView;
    /**
     * Time of the last ACTION_DOWN for double-tap detection; -1 after a double tap so that a third
     * quick tap starts a new pair.
     */
    private long lastTouchTime = -1;
    final OnDoubleClick mOnDoubleClick;
    /**
     * Handler() with no Looper binds to the thread that constructs this manager, so all fade and
     * progress messages run there.
     */
    private Handler mHandler = new MessageHandler(this);
    /**
     * Replaced in recalculateVideoDimensions once the player reports a non-zero video width and
     * height.
     */
    private float ratio = 16f / 9f;//by default
    /**
     * Fields rather than locals so the Runnable posted in recalculateVideoDimensions can read the
     * computed size.
     */
    private int heightPixels = 0;
    private int widthPixels = 0;
    private int marginWidth = -1;
    /**
     * Animation length passed to every setVisibilityWithAnimation call on the controller.
     */
    public static final int DURATION = 400;
    private SeekBarManager mSeekBarManager;

    /**
     * Takes its views from playerView. The surface container must already have a ViewGroup parent,
     * because pauseControl is added to it. The seek bar manager is created only when a seek bar
     * exists, and the bar stays disabled until onPlayBegins sees a positive duration.
     */
    public VideoControlBarManager(Activity activity, Controls controls, LoadingView loadingView,
                                  OnDoubleClick onDoubleClick, VideoPlayerView playerView,
                                  VideoPlayerOptions options) {
        this.activity = activity;
        this.mVideoSurfaceContainer = playerView.videoSurfaceContainer;
        this.mSurfaceHolder = playerView.videoSurface;
        this.mController = playerView.mController;
        this.mOptions = options;
        mVideoSurfaceContainer.setBackgroundResource(android.R.color.black);
        this.mOnDoubleClick = onDoubleClick;
        this.mLoadingView = loadingView;
        pauseControl = new RelativeLayout(activity);
        pauseControl.setKeepScreenOn(true);
        ((ViewGroup) mVideoSurfaceContainer.getParent()).addView(pauseControl);

        mPlay = controls.play;
        mPause = controls.pause;
        mStop = controls.stop;
        mCurrentPosition = playerView.currentPosition;
        mDuration = playerView.duration;
        mSeekBar = playerView.mSeekBar;
        mTimeLeft = playerView.timeLeft;
        if(mSeekBar != null){
            mSeekBarManager = new SeekBarManager();
            mSeekBar.setOnSeekBarChangeListener(mSeekBarManager);
            mSeekBar.setEnabled(false);
        }
    }

    /**
     * Installs a new SeekBarManager as the seek bar's listener, resetting its tracking and seeking
     * state. The player keeps whichever manager it was given in onPreparing until onPreparing runs
     * again.
     */
    public void reclaimSeekBarControl(){
        if(mSeekBar != null){
            mSeekBarManager = new SeekBarManager();
            mSeekBar.setOnSeekBarChangeListener(mSeekBarManager);
        }
    }

    /**
     * Uses sensor orientation and a fixed VideoPlayerOptions, with the given double-click
     * callback.
     */
    public VideoControlBarManager(Activity activity, Controls controls, LoadingView loadingView,
                                  OnDoubleClick onDoubleClick, VideoPlayerView playerView) {
        this(activity, controls, loadingView, onDoubleClick, playerView,
                new VideoPlayerOptions(ActivityInfo.SCREEN_ORIENTATION_SENSOR, true, false, true));
    }

    /**
     * With no double-click callback, onPreparing installs no touch listener.
     */
    public VideoControlBarManager(Activity activity, Controls controls, LoadingView loadingView,
                                  VideoPlayerView playerView, VideoPlayerOptions options) {
        this(activity, controls, loadingView, null, playerView, options);
    }

    /**
     * Neither a double-click callback nor custom options.
     */
    public VideoControlBarManager(Activity activity, Controls controls, LoadingView loadingView,
                                  VideoPlayerView playerView) {
        this(activity, controls, loadingView, null, playerView,
                new VideoPlayerOptions(ActivityInfo.SCREEN_ORIENTATION_SENSOR, true, false, true));
    }

    @Override
    public void onPreparing(Asset asset, PlayerControl playerControl)
    {
        if (playerControl != null) {
            this.mAsset = asset;
            this.mPlayerControl = playerControl;
            if (mController != null) {
                mController.setVisibility(View.GONE);
            }
            enableActionClicks(false);
            if (mOnDoubleClick != null) {
                // Returns false so the event still reaches the view's own handling, where the
                // click listener from enableActionClicks fires.
                mVideoSurfaceContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            long thisTime = System.currentTimeMillis();
                            // Example: downs at 1000 and 1200 ms differ by 200, under 250, so this
                            // is a double tap; a down at 1300 then compares with -1 and only gets
                            // stored.
                            if (thisTime - lastTouchTime < 250) {
                                // Double tap
                                lastTouchTime = -1;
                                mOnDoubleClick.onDoubleClick();
                            } else {
                                // Too slow
                                lastTouchTime = thisTime;
                            }
                        }
                        return false;
                    }
                });
            }

            // A null orientation means none is fixed, so the sensor variant of the current
            // orientation is held while preparing.
            if (mOptions.mScreenOrientation == null) {
                if (activity.getResources().getConfiguration().
                        orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {//Portrait
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                activity.setRequestedOrientation(mOptions.mScreenOrientation);
            }
            // mSeekBarManager is null here when no seek bar was given.
            this.mPlayerControl.onPreparing(activity, mSurfaceHolder, mSeekBarManager);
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

    /**
     * A duration of zero or less leaves the labels at NO_TIME and the seek bar disabled. Otherwise
     * the bar's max becomes the duration and time left starts at the full duration.
     */
    @Override
    public void onPlayBegins(Asset asset, int duration)
    {
        show();
        enableActionClicks(true);
        if (mSeekBar != null && duration > 0) {
            mSeekBar.setMax(duration);
            mSeekBar.setEnabled(true);
            // Only on API 21 and above does the bar jump to the current position here; below that
            // it keeps the value set in onPreparing until onForward updates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSeekBar.setProgress(mPlayerControl.getCurrentPosition());
            }
        }
        if (duration > 0) {
            if (mCurrentPosition != null) {
                mCurrentPosition.setText(getFormattedTime(mPlayerControl.getCurrentPosition()));
            }
            if (mDuration != null) {
                mDuration.setText(getFormattedTime(duration));
            }
            if (mTimeLeft != null) {
                mTimeLeft.setText(getFormattedTime(duration));
            }
        }
        mLoadingView.hideLoading();
        mPlay.setVisibility(View.GONE);
        mPause.setVisibility(View.VISIBLE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
        // Runs after playback begins, so the ratio can come from the player's reported video width
        // and height.
        recalculateVideoDimensions();
        // Let the sensor decide the orientation again
        if (mOptions.mScreenOrientation == null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            activity.setRequestedOrientation(mOptions.mScreenOrientation);
        }
    }

    @Override
    public void onResume(Asset asset, int position)
    {
        // Only the controller and buttons change; position is not used and the seek bar and labels
        // stay as they are.
        show();
        mPlay.setVisibility(View.GONE);
        mPause.setVisibility(View.VISIBLE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(Asset asset)
    {
        show();
        if (asset != null) {
            if (mPlayerControl != null && mPlayerControl.getCurrentPosition() > 0) {
                mPlay.setVisibility(View.VISIBLE);
            }
        } else {
            mPlay.setVisibility(View.VISIBLE);
        }
        mPause.setVisibility(View.GONE);
        if (mStop != null) {
            if(asset == null) {
                mStop.setVisibility(View.GONE);
            }
        }
        // Rewinding and label changes need a known positive duration; with none, only the buttons
        // change.
        if (mPlayerControl != null && mPlayerControl.getDuration() > 0) {
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
                if (mPlayerControl != null) {
                    mPlayerControl.seekTo(0);
                }
                if(asset == null) {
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
            if(mDuration != null && asset == null) {
                mDuration.setText(NO_TIME);
            }
            if(mTimeLeft != null && asset == null) {
                mTimeLeft.setText(NO_TIME);
            }
        }
    }

    @Override
    public void onPause(Asset asset, int position)
    {
        // Shows the controller with play visible and pause hidden; stop stays visible.
        show();
        mPlay.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.GONE);
        if (mStop != null) {
            mStop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onForward(final Asset asset, final int currentPosition)
    {
        // Hides the loading view once the player reports STATE_READY or is playing. View work goes
        // through runOnUiThread, so this callback may arrive on any thread.
        if((mPlayerControl != null && mPlayerControl.getState() == ExoPlayer.STATE_READY ||
                (mPlayerControl != null && mPlayerControl.isPlaying()))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingView != null) {
                        mLoadingView.hideLoading();
                    }
                }
            });
        }
        // The bar follows playback only when the user is not dragging, an asset is given and the
        // position label is absent or no longer reads NO_TIME. mSeekBarManager is non-null here
        // because the constructor creates it whenever a seek bar exists.
        if(mSeekBar != null && !mSeekBarManager.seeking &&
                (mCurrentPosition == null || !mCurrentPosition.getText().toString().equals(NO_TIME))
                && asset != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSeekBar.setProgress(currentPosition);
                }
            });
        }
    }

    @Override
    public void onError(Asset asset, String errorMessage)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mLoadingView != null){
                    mLoadingView.hideLoading();
                }
            }
        });
        if(asset != null && asset.getmContentType() != null && asset.getmUrl() != null &&
                asset.getId() != null){
            Log.e(TAG, "Asset "+asset.getmContentType().name()+
                    ": " + asset.getId() + "-"+asset.getmUrl());
        } else {
            Log.e(TAG, errorMessage);
        }
    }

    @Override
    public void onConfigurationChanged()
    {
        recalculateVideoDimensions();
    }

    /**
     * Example with fullscreen on a 1080x1920 portrait screen and a 16:9 video: 1080/1920 = 0.5625
     * is below 1.78, so height becomes 1080/1.78 ≈ 607. A 4:3 video on 1920x1080 landscape gives
     * 1.78 > 1.33, so width becomes 1080*1.33 = 1440. Without fullscreen the container's current
     * height is kept and the width follows the ratio.
     */
    private void recalculateVideoDimensions()
    {
        // Has an effect only while playing; see hideControllers.
        hideControllers(this);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(mPlayerControl != null &&
                mPlayerControl.getVideoWidth() > 0 &&
                mPlayerControl.getVideoHeight() > 0){
            // The float cast keeps the fraction, so 1280x720 gives 1.78 rather than 1.
            ratio = (float) mPlayerControl.getVideoWidth() / mPlayerControl.getVideoHeight();
        }
        if(mOptions.mFullscreen) {
            heightPixels = dm.heightPixels;
            widthPixels = dm.widthPixels;

            if (mOptions.mHideNavigationBar) {
                int navigationHeight = getNavigationBarHeight();
                // In landscape the navigation bar height is added to the width, in portrait to the
                // height, so hidden bars leave no gap.
                if (widthPixels > heightPixels) {// landscape
                    widthPixels += navigationHeight;
                } else {//portrait mode
                    heightPixels += navigationHeight;
                }
            }

            // Fit the video inside the screen keeping its aspect ratio
            if ((float) widthPixels / heightPixels > ratio) {
                widthPixels = (int) (heightPixels * ratio);
            } else if ((float) widthPixels / heightPixels < ratio) {
                heightPixels = (int) (widthPixels / ratio);
            }

        } else {
            heightPixels = mVideoSurfaceContainer.getHeight();
            widthPixels = (int) (heightPixels * ratio);
        }
        // The container's layout params are cast to RelativeLayout.LayoutParams, so its parent
        // must be a RelativeLayout; the container fills the width and takes the computed height.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSurfaceHolder.setFixedSize(widthPixels, heightPixels);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mVideoSurfaceContainer.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = heightPixels;
                mVideoSurfaceContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Truncates to whole seconds. Example: 3725000 ms gives 3725 s, which is 1 h 2 min 5 s, so
     * "1:02:05". 65000 ms gives "01:05".
     */
    private String getFormattedTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        String time;
        if (hours > 0) {
            time = formatter.format(LONG_FORMAT, hours, minutes, seconds).toString();
        } else {
            time = formatter.format(SHORT_FORMAT, minutes, seconds).toString();
        }
        return time;
    }

    /**
     * Does nothing without a controller. The FADE_OUT message is obtained before removeMessages,
     * so only earlier pending fades are dropped. Each call pushes the hide 3000 ms past the latest
     * call.
     */
    private void show()
    {
        if(mController != null) {
            pauseControl.setVisibility(View.GONE);
            mController.setVisibilityWithAnimation(View.VISIBLE, DURATION);
            setNavVisibility(true);
            // Starts or restarts the SHOW_PROGRESS chain handled in MessageHandler.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, DEFAULT_TO);
        }
    }

    /**
     * Hides only while playing, so a paused or finished player keeps its controls visible after
     * the fade timer. The argument comes from the weak reference and may be null.
     */
    private void hideControllers(VideoControlBarManager videoControlBarManager)
    {
        if(videoControlBarManager != null && videoControlBarManager.mPlayerControl != null &&
                videoControlBarManager.mPlayerControl.isPlaying() && videoControlBarManager.mController != null) {
            videoControlBarManager.mController.setVisibilityWithAnimation(View.GONE, DURATION);
            setNavVisibility(false);
            pauseControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * API levels compared with Build.VERSION.SDK_INT: 21 for setStatusBarColor, 16 for the
     * setSystemUiVisibility path and 19 for the status-bar-only flags with LAYOUT_STABLE.
     */
    public static final int SDK_STATUS_BAR_COLOR = 21;
    public static final int SDK_TYPE_NAV_VISIBILITY = 16;
    public static final int SDK_MIN_STABLE = 19;

    /**
     * Does nothing unless an option hides the navigation or status bar. Below API 16 only
     * FLAG_FULLSCREEN is toggled, and only in fullscreen. From 16 on, that flag is cleared and
     * decor-view flags are chosen by which bars hide; showing resets them to
     * SYSTEM_UI_FLAG_VISIBLE.
     */
    public void setNavVisibility(boolean isVisible)
    {
        if(mOptions.mHideNavigationBar || mOptions.mHideStatusBar) {
            if(Build.VERSION.SDK_INT < SDK_TYPE_NAV_VISIBILITY && mOptions.mFullscreen) {
                if (!isVisible) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if(Build.VERSION.SDK_INT >= SDK_TYPE_NAV_VISIBILITY) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if(Build.VERSION.SDK_INT >= SDK_STATUS_BAR_COLOR) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
                View decorView = activity.getWindow().getDecorView();
                if (!isVisible) {
                    // Both bars hidden with sticky immersive mode, so they come back only briefly
                    // on a swipe.
                    if(mOptions.mHideNavigationBar && mOptions.mHideStatusBar) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        // hide navigation bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        // hide status bar
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    } else if (mOptions.mHideStatusBar) {
                        // Below API 19 the status-bar-only case sets just IMMERSIVE and
                        // FULLSCREEN.
                        if(Build.VERSION.SDK_INT >= SDK_MIN_STABLE) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE
                                            // hide status bar
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                        } else {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                    // hide status bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    } else if (mOptions.mHideNavigationBar) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    /**
     * Looks the manager up through the weak reference on each message. FADE_OUT hides the controls
     * and SHOW_PROGRESS re-posts itself while playback continues.
     */
    private class MessageHandler extends Handler
    {
        private final WeakReference<VideoControlBarManager> managerReference;

        MessageHandler(VideoControlBarManager videoControlBarManager) {
            this.managerReference = new WeakReference<>(videoControlBarManager);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControlBarManager videoControlBarManager = managerReference.get();
            switch (msg.what) {
                case FADE_OUT:
                    hideControllers(videoControlBarManager);
                    break;
                case SHOW_PROGRESS:
                    if (videoControlBarManager != null && videoControlBarManager.mController != null &&
                            videoControlBarManager.mController.getVisibility() == View.VISIBLE) {
                        if (videoControlBarManager.mPlayerControl != null && videoControlBarManager.mPlayerControl.isPlaying()
                                && videoControlBarManager.mSeekBar != null) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // Re-posts so the next tick lands on the next whole second of seek-bar
                            // progress: at progress 12340 ms the delay is 1000 - 340 = 660 ms.
                            // Ticks run only while the controller is visible, a seek bar is given and
                            // the player is playing; otherwise the chain stops until show() sends SHOW_PROGRESS
                            // again.
                            sendMessageDelayed(msg, 1000 - videoControlBarManager.mSeekBar.getProgress() % 1000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the platform's navigation_bar_height dimension; returns 0 when the resource is
     * missing, so nothing is added in recalculateVideoDimensions.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Replaces the surface's click listener on each call, with enable fixed at that moment. With
     * false, taps do nothing. With true, a tap on a visible controller hides it and the bars even
     * when paused, unlike the fade timer; otherwise show() runs and restarts the fade.
     */
    private void enableActionClicks(final boolean enable)
    {
        if(mController != null) {
            mVideoSurfaceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enable) {
                        if (mController.getVisibility() == View.VISIBLE) {
                            mController.setVisibilityWithAnimation(View.GONE, DURATION);
                            setNavVisibility(false);
                        } else {
                            show();
                        }
                    }
                }
            });
        }
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /**
     * The player gets this object in onPreparing and reports seek completion through
     * onSeekComplete. progressTracking holds the last position chosen by the user, and seeking
     * stays true from the first user change until the touch is released, so onForward leaves the
     * bar alone during a drag.
     */
    class SeekBarManager implements MediaPlayer.OnSeekCompleteListener,
            SeekBar.OnSeekBarChangeListener
    {
        private static final String TAG = "SeekBarManager";
        private int progressTracking;
        public boolean seeking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags up to the duration are tracked for the seek. Each one calls
            // show(), which restarts the hide timer.
            if(mPlayerControl != null && fromUser && progress <= mPlayerControl.getDuration()) {
                VideoControlBarManager.this.show();
                progressTracking = progress;
                seeking = true;
            }
            // Labels update on every progress change, whether from the user or from onForward,
            // unless they read NO_TIME. Example: duration 200000 and progress 65000 give a time
            // left of 135000 ms, shown as "02:15".
            if (mCurrentPosition != null && !mCurrentPosition.getText().toString().equals(NO_TIME)) {
                mCurrentPosition.setText(getFormattedTime(progress));
            }
            if (mTimeLeft != null && !mTimeLeft.getText().toString().equals(NO_TIME)) {
                mTimeLeft.setText(getFormattedTime(mPlayerControl.getDuration() - progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTracking");
        }

        /**
         * Shows loading and seeks to the tracked position; onSeekComplete or onForward hides the
         * loading view again.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTracking");
            if(mPlayerControl != null) {
                mLoadingView.showLoading();
                mPlayerControl.seekTo(progressTracking);
            }
            seeking = false;
        }

        /**
         * Hides the loading view shown when the drag ended.
         */
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mLoadingView.hideLoading();
        }
    }
}
