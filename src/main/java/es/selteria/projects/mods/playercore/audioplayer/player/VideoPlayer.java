/*
 * Plays a media URL through one of two engines: an ExoPlayer for URLs starting with "http" unless
 * MediaPlayer is forced, otherwise an Android MediaPlayer. getPlayerControl picks the active
 * PlayerControl on every call from canUseExoPlayer, so each operation follows whichever engine is
 * current. firstStart rebuilds both engines, then for streams sends a HEAD request whose
 * Content-Type picks the renderer type that init hands to initExoPlayer; ExoPlayer errors fall
 * back to initMediaPlayer. Readiness callbacks start playback, apply startPosition and autoPlay,
 * and spawn a progress thread that reports the position each second to the listeners through a
 * Notifier built on a main-looper Handler.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.selteria.projects.mods.playercore.audioplayer.exoplayer.ExoPlayerControl;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.PlaybackSettings;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.OnPrepareError;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControl;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerEventListener;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.VideoControlBarManager;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class VideoPlayer implements AJCPlayer, ExoPlayer.Listener {

    private static final String TAG = "VideoPlayer";

    private boolean isPaused = false;
    private boolean isLoading = false;
    private boolean autoPlay = false;
    private int startPosition = 0;

    /**
     * getPlaybackState reports PREPARING while the state is BUILDING, or BUILT with an idle
     * ExoPlayer; the assignments shown set IDLE.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    /**
     * Passed to ExoPlayer.Factory.newInstance as the renderer count.
     */
    public static final int RENDERER_COUNT = 2;

    private Context mContext;
    private final Notifier notifier;
    private MediaPlayer mediaPlayer;
    private MediaPlayerListener playerListener;

    private boolean isStreaming = false;
    private boolean forceMediaPlayer = false;

    private int rendererBuildingState;
    private ExoPlayer mExoPlayer;
    private PlayerControl exoPlayerControl;

    private PlayerControl mediaPlayerControl;
    /**
     * Extra content types from PlaybackSettings that checkContentType treats as HLS or DASH on top
     * of its built-in list; null means the built-in list alone.
     */
    List<String> mHlsContentTypes;
    List<String> mDashContentTypes;
    /**
     * Holds at most one listener per concrete class, because addEventListener replaces a listener
     * of the same class.
     */
    private Collection<PlayerEventListener> listeners;

    /**
     * Last position in ms read by the progress thread; release pushes it past the duration so the
     * thread's loop test fails.
     */
    int currentPosition = 0;
    /**
     * Progress thread from createProgressThread; it is stopped by interrupting it.
     */
    Thread thread;
    private Asset asset;

    private Runnable _progressUpdater;

    private Handler mHandler;

    @Inject
    public VideoPlayer(Context context, MediaPlayer mediaPlayer) {
        this.mContext = context;
        this.listeners = new LinkedList<PlayerEventListener>();
        this.mediaPlayer = mediaPlayer;
        this.playerListener = new MediaPlayerListener();
        this.mediaPlayer.setOnPreparedListener(playerListener);
        this.mediaPlayer.setOnCompletionListener(playerListener);
        this.mediaPlayer.setOnErrorListener(playerListener);
        this.mediaPlayerControl = new MediaPlayerControl(mediaPlayer);
        this.mHandler = new Handler(context.getMainLooper());
        this.notifier = new Notifier(mHandler);
        startExoPlayer();
    }

    private void startExoPlayer() {
        // Arguments are renderer count, ms buffered before playback starts (1000) and ms buffered
        // after a rebuffer (5000).
        mExoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        mExoPlayer.addListener(this);
        exoPlayerControl = new ExoPlayerControl(mContext, mExoPlayer);
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    /**
     * Adds an event listener.
     *
     * @param newListener the event listener
     */
    @Override
    public void addEventListener(PlayerEventListener newListener) {
        // A listener whose class is already registered replaces the old one. For a
        // VideoControlBarManager with a progress thread running, the thread is restarted and
        // preparing, play-begins and, if paused, pause events are replayed so the new bar shows
        // the current state.
        boolean found = false;

        for (PlayerEventListener listener : listeners) {
            if (newListener.getClass().equals(listener.getClass())) {
                found = true;
                listeners.remove(listener);
                listeners.add(newListener);
                if (listener instanceof VideoControlBarManager) {
                    if (thread != null) {
                        if (thread != null && !thread.isInterrupted()) {
                            thread.interrupt();
                            createProgressThread();
                        }
                        if (asset != null) {
                            notifier.notifyPreparing(listeners, asset, getPlayerControl());
                            notifier.notifyPlayBegins(listeners, asset, getPlayerControl());
                            if (isPaused) {
                                notifier.notifyPause(listeners, asset, getPlayerControl());
                            }
                        }
                    }

                }

                // Required because the list was changed inside the loop; iterating further would
                // throw ConcurrentModificationException.
                break;
            }
        }
        if (!found) {
            listeners.add(newListener);
        }
    }

    /**
     * Removes an event listener.
     *
     * @param type the class for which the event listener is to be removed
     */
    @Override
    public void removeEventListener(Class type) {
        // Matches the exact class only, so a subclass instance is not removed; the break avoids
        // iterating a modified list.
        for (PlayerEventListener e : listeners) {
            if (type.equals(e.getClass())) {
                listeners.remove(e);
                break;
            }
        }
    }

    /**
     * Clear all the event Listeners
     */
    @Override
    public void clearEventListeners() {
        this.listeners.clear();
    }

    /**
     * Starts playing an asset.
     *
     * @param asset      the asset to play
     * @param autoEnable <code>true</code> if the player should automatically start playing
     */
    @Override
    public void play(Asset asset, boolean autoEnable) {
        // startPosition resets to 0. The same URL while paused resumes with autoPlay forced true;
        // anything else loads through firstStart.
        startPosition = 0;
        if (mustResume(asset)) {
            this.autoPlay = true;
            resume();
        } else {
            this.autoPlay = autoEnable;
            firstStart(asset);
        }
    }

    /**
     * Starts playing an asset in a specific position.
     *
     * @param asset the asset to play
     * @param start the asset start position
     */
    @Override
    public void play(Asset asset, int start) {
        // autoPlay is not touched here, so it keeps the value set by the last play(asset, boolean)
        // call.
        this.startPosition = start;
        if (mustResume(asset)) {
            resume();
            seekTo(start);
        } else {
            firstStart(asset);
        }
    }

    @Override
    public void play() {
        // Only resumes a paused current asset; otherwise it does nothing.
        if (this.asset != null && isPaused) {
            resume();
        }
    }

    @Override
    public void setOptions(PlaybackSettings settings) {
        // canUseExoPlayer reads forceMediaPlayer, so settings affect engine choice only for loads
        // made after this call.
        forceMediaPlayer = settings.forceMediaPlayer;
        mHlsContentTypes = settings.mHlsContentTypes;
        mDashContentTypes = settings.mDashContentTypes;
    }

    /**
     * @return <code>true</code> if the player is playing
     */
    @Override
    public boolean isPlaying() {
        if (getPlayerControl() != null) {
            return getPlayerControl().isPlaying();
        } else if (asset != null) {
            return !isPaused;
        }

        return false;
    }

    /**
     * @return <code>true</code> if the player is paused
     */
    @Override
    public boolean isPaused() {
        if (asset != null) {
            return isPaused;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoading() {
        if (asset != null) {
            return isLoading;
        } else {
            return false;
        }
    }

    @Override
    public void mute() {
        // Acts on the engine that getPlayerControl picks at the time of the call; setVolume below
        // restores full volume 1.
        getPlayerControl().setVolume(0f);
    }

    @Override
    public void setVolume() {
        getPlayerControl().setVolume(1f);
    }

    /**
     * Release resources.
     */
    @Override
    public void release() {
        // asset is cleared first, so the completion event below carries null. Setting
        // currentPosition to duration + 1 (60000 ms gives 60001) fails the progress loop's
        // currentPosition < duration test, and the interrupt ends its sleep.
        asset = null;
        if (getPlayerControl() != null) {
            getPlayerControl().seekTo(0);
            getPlayerControl().reset();
            getPlayerControl().stop();
            isPaused = false;
            getPlayerControl().reset();
            notifier.notifyCompletion(listeners, asset);
            currentPosition = getPlayerControl().getDuration() + 1;
        }
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void seekTo(int i) {
        // Position in ms on the active engine.
        if (getPlayerControl() != null) {
            getPlayerControl().seekTo(i);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (getPlayerControl() != null) {
            return getPlayerControl().getCurrentPosition();
        } else {
            return 0;
        }
    }

    private boolean mustResume(Asset asset) {
        // Short-circuiting means asset.getmUrl() runs only when a current asset exists and is
        // paused.
        return isPaused && this.asset != null && asset.getmUrl().equals(this.asset.getmUrl());
    }

    private void resume() {
        getPlayerControl().start();
        isPaused = false;
        notifier.notifyResume(listeners, asset, getPlayerControl());
    }

    /**
     * First time
     *
     * @param newAsset the new asset
     */
    private void firstStart(Asset newAsset) {
        // Reloads only when the URL differs from the current asset's; the same URL just replaces
        // the stored Asset. Both engines are torn down and a fresh MediaPlayer gets a new
        // listener, resetting that listener's completion flag.
        if (getPlayerControl() != null && (this.asset == null || !newAsset.getmUrl().equals(this.asset.getmUrl()))) {
            this.asset = newAsset;
            isLoading = true;
            isPaused = false;
            // The progress thread of the previous load ends at its next sleep.
            if (thread != null) {
                thread.interrupt();
            }

            // With isStreaming false and exoPlayerControl null, getPlayerControl returns
            // mediaPlayerControl while the engines are rebuilt.
            isStreaming = false;
            if (mExoPlayer != null) {
                mExoPlayer.release();
                mExoPlayer = null;
                exoPlayerControl = null;
            }
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            playerListener = new MediaPlayerListener();
            mediaPlayer.setOnPreparedListener(playerListener);
            mediaPlayer.setOnCompletionListener(playerListener);
            mediaPlayer.setOnErrorListener(playerListener);
            mediaPlayerControl = new MediaPlayerControl(mediaPlayer);
            // A prefix test, so both http and https URLs count as streams.
            isStreaming = (newAsset != null && newAsset.getmUrl() != null && newAsset.getmUrl().startsWith("http"));
            if (isStreaming) {
                if (!forceMediaPlayer) {
                    // Fresh ExoPlayer with renderer state IDLE, ready for initExoPlayer once the
                    // HEAD response arrives.
                    startExoPlayer();
                    // Asks for the headers only, to pick the renderer from the content type
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(newAsset.getmUrl())
                            .head()
                            .build();
                    // The callback runs on an OkHttp thread, so checkContentType and init run off
                    // the main thread; a failed request reports an error and prepares no engine.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            notifier.notifyError(listeners, asset, e.toString());
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // No Content-Type is taken as an unknown type.
                            String contentType = response.header("Content-Type", "");
                            //only called in a background thread
                            checkContentType(newAsset.getmUrl(), contentType);

                        }
                    });
                } else {
                    // Type -1 makes init choose the MediaPlayer.
                    init(newAsset.getmUrl(), -1);
                }
            } else {
                init(newAsset.getmUrl(), -1);
            }

        } else {
            this.asset = newAsset;
        }
    }

    /**
     * Example: "application/vnd.apple.mpegurl; charset=UTF-8" matches through the lowercase
     * contains test and gives 2, "application/octet-stream" gives 0, and an empty header gives 3.
     * The configured lists match exactly and case-sensitively.
     */
    private void checkContentType(String url, String type) {
        // 2: HLS, 0: DASH, 3: default renderer type
        if ((mHlsContentTypes != null && mHlsContentTypes.contains(type)) || type.equalsIgnoreCase("application/x-mpegURL") ||
                type.equalsIgnoreCase("application/vnd.apple.mpegURL") || type.toLowerCase().contains("vnd.apple.mpegurl") ||
                type.equalsIgnoreCase("video/MP2T") || type.equalsIgnoreCase("audio/x-mpegurl")) {
            init(url, 2);
        } else if ((mDashContentTypes != null && mDashContentTypes.contains(type)) || type.equalsIgnoreCase("application/dash+xml") ||
                type.equalsIgnoreCase("application/octet-stream")) {
            init(url, 0);
        } else {
            init(url, 3);
        }
    }


    /**
     * Pause playback.
     */
    @Override
    public void pause() {
        // isPaused is set only when a control exists, keeping it in step with the engine.
        if (getPlayerControl() != null) {
            getPlayerControl().pause();
            isPaused = true;
            notifier.notifyPause(listeners, asset, getPlayerControl());
        }
    }

    /**
     * Creates the Thread to report progress.
     */
    private void createProgressThread() {
        // Duration is read once when the thread starts; a duration of 0 ends the loop at once.
        // Interrupting during the sleep throws, and the catch ends the loop, which is how
        // firstStart, addEventListener and release stop it.
        _progressUpdater = new Runnable() {
            @Override
            public void run() {
                currentPosition = 0;
                int duration = getPlayerControl().getDuration();
                while (getPlayerControl() != null && currentPosition < duration) {
                    if (!isPlaying() && isPaused) {
                        // nothing is reported while paused
                    } else {
                        try {
                            Thread.sleep(1000);
                            currentPosition = getPlayerControl().getCurrentPosition();
                            notifier.notifyForward(listeners, asset, currentPosition);
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
        };
        thread = new Thread(_progressUpdater);
        thread.start();
    }

    @Override
    public void onViewSizeChanged() {
        notifier.notifyViewSizeChanged(listeners);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The callback arguments are replaced with current values so the building-state override
        // in getPlaybackState applies.
        playWhenReady = mExoPlayer.getPlayWhenReady();
        playbackState = getPlaybackState();

        getPlayerControl().setState(playbackState);

        // Acts only when the play-when-ready and state pair differs from the last one handled, so
        // repeated callbacks with the same pair are ignored.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                case ExoPlayer.STATE_IDLE:
                case ExoPlayer.STATE_PREPARING:
                    break;
                case ExoPlayer.STATE_READY:
                    // isLoading marks the first READY after a load; clearing it stops later READY
                    // states, such as after buffering, from restarting playback or spawning
                    // another progress thread.
                    if (isLoading) {
                        getPlayerControl().start();
                        createProgressThread();
                        isLoading = false;
                        completionHlsNotified = false;
                        notifier.notifyPlayBegins(listeners, asset, getPlayerControl());
                        if (startPosition > 0) {
                            getPlayerControl().seekTo(startPosition);
                        }
                        // Playback is started and then paused when autoPlay is false, so the
                        // engine is prepared and the play-begins event still fires.
                        if (!autoPlay) {
                            pause();
                        }
                    }

                    if (isPaused()) {
                        Runnable hideLoadingTask = new Runnable() {
                            @Override
                            public void run() {
                                for (PlayerEventListener listener : listeners) {
                                    if (listener instanceof VideoControlBarManager) {
                                        ((VideoControlBarManager) listener).getLoadingView().hideLoading();
                                    }
                                }
                            }
                        };
                        // The loading views are touched from a task posted to the main-looper
                        // Handler.
                        mHandler.post(hideLoadingTask);
                    }

                    break;
                case ExoPlayer.STATE_ENDED:
                    if (asset != null) {
                        isPaused = true;
                    }
                    // Completion is reported once per load; the flag is cleared in the READY
                    // branch above.
                    if (!completionHlsNotified) {
                        completionHlsNotified = true;
                        notifier.notifyCompletion(listeners, asset);
                    }
                    break;
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private boolean completionHlsNotified = false;

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d(TAG, "ExoPlayer: " + e.toString());
        // Falls back to the MediaPlayer
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        initMediaPlayer();
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }


    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = mExoPlayer.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // The renderers are built but the player has not taken them yet,
            // so the state is reported as still preparing.
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    /**
     * All four conditions must hold. After initMediaPlayer sets forceMediaPlayer, this stays false
     * until setOptions clears it.
     */
    private boolean canUseExoPlayer() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && isStreaming && exoPlayerControl != null && !forceMediaPlayer);
    }

    /**
     * @return PlayerControl
     */
    private PlayerControl getPlayerControl() {
        if (canUseExoPlayer()) {
            return exoPlayerControl;
        } else {
            return mediaPlayerControl;
        }
    }

    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState;

    /**
     * Only records the current pair, so the next onPlayerStateChanged compares against the state
     * after the fallback.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = mExoPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private void init(String url, int type) {
        // The active control is reset before either engine is prepared.
        getPlayerControl().reset();

        // Type -1 always selects the MediaPlayer; any other type uses ExoPlayer if canUseExoPlayer
        // allows it.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && type != -1 && canUseExoPlayer()) {
            initExoPlayer(type);
        } else {
            initMediaPlayer();
        }
    }

    private void initExoPlayer(int type) {
        try {
            // Update the UI accordingly
            notifier.notifyPreparing(listeners, asset, getPlayerControl());
            // An asynchronous prepare error switches to the MediaPlayer, and a
            // NullPointerException, such as from an asset cleared by release, is only logged.
            exoPlayerControl.prepare(asset.getmUrl(), ExoPlayerControl.VIDEO, type, mHandler, new OnPrepareError() {
                @Override
                public void error(String error) {
                    //retry with the MediaPlayer
                    initMediaPlayer();
                    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
                    maybeReportPlayerState();
                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        }
    }

    private void initMediaPlayer() {
        try {
            // Set before notifying, so getPlayerControl routes all later calls to
            // mediaPlayerControl.
            forceMediaPlayer = true;
            // Update the UI accordingly
            notifier.notifyPreparing(listeners, asset, mediaPlayerControl);
            // A MediaPlayer prepare error is reported to the listeners with no further fallback.
            mediaPlayerControl.prepare(asset.getmUrl(), 0, 0, mHandler, new OnPrepareError() {
                @Override
                public void error(String error) {
                    if (notifier != null) {
                        notifier.notifyError(listeners, asset, error);
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Receives prepare, completion and error callbacks for each MediaPlayer; firstStart makes a
     * new instance for each load.
     */
    class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

        private boolean completionNotified = false;

        @Override
        public void onPrepared(final MediaPlayer mp) {
            // A video height of 0 is treated as audio: the player is stopped after 1000 ms, no
            // play-begins event is sent and isLoading stays true.
            if (mp.getVideoHeight() == 0) {
                //It's audio
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mp.stop();
                    }
                }, 1000);
            } else {
                // Mirrors the ExoPlayer READY branch: start, progress thread, play-begins event,
                // seek to startPosition, then pause unless autoPlay.
                mp.start();
                createProgressThread();
                isLoading = false;
                completionNotified = false;
                notifier.notifyPlayBegins(listeners, asset, getPlayerControl());
                if (startPosition > 0) {
                    mediaPlayer.seekTo(startPosition);
                }
                if (!autoPlay) {
                    pause();
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion is reported once per listener instance.
            if (asset != null) {
                isPaused = true;
            }
            if (!completionNotified) {
                completionNotified = true;
                notifier.notifyCompletion(listeners, asset);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "MediaPlayer: error(" + what + ", " + extra + ")");
            notifier.notifyError(listeners, asset, "MediaPlayer: error(" + what + ", " + extra + ")");
            // Returning false makes the MediaPlayer also call onCompletion, so an error ends in a
            // completion event too.
            return false;
        }
    }
}
