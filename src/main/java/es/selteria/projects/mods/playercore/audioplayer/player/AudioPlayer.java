/*
 * Plays one Asset at a time through either Android's MediaPlayer or an ExoPlayer, and reports its
 * lifecycle to registered listeners through a Notifier that posts each event to the main looper.
 * firstStart tears down both engines. For "http:" URLs it sends an OkHttp HEAD request, and an
 * HLS-like Content-Type creates an ExoPlayer before init prepares the URL; other URLs go straight
 * to init. Every control call goes through getPlayerControl, which picks the ExoPlayer or
 * MediaPlayer wrapper again at each call from the current asset, isHlsContent, forceMediaPlayer
 * and the SDK level. The readiness callbacks (onPrepared, or ExoPlayer STATE_READY while loading)
 * start playback, launch the once-a-second progress thread, apply startPosition and pause when
 * autoPlay is false.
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
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControlBarManager;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerEventListener;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.VideoControlBarManager;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import javax.inject.Inject;

public class AudioPlayer implements AJCPlayer, ExoPlayer.Listener {

    private Context mContext;


    /**
     * At most one listener per concrete class is kept here, because addEventListener replaces a
     * listener of the same class. The Notifier's runnables iterate this list later, on the main
     * thread.
     */
    private Collection<PlayerEventListener> listeners;

    private final Notifier notifier;

    /**
     * The progress-reporting thread from createProgressThread. firstStart, release and
     * addEventListener interrupt it to make it stop.
     */
    Thread thread;

    private Runnable _progressUpdater;

    private MediaPlayer mediaPlayer;

    private ExoPlayerControl exoPlayerControl;
    private MediaPlayerControl mediaPlayerControl;
    /**
     * The player has not yet been told to build its renderers.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    /**
     * The player is currently building its renderers.
     */
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    /**
     * The player is currently built its renderers.
     */
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    /**
     * getPlaybackState reads this to report PREPARING while renderers build. startExoPlayer and
     * both error paths set it to IDLE.
     */
    private int rendererBuildingState;

    /**
     * Number of renderers
     */
    public static final int RENDERER_COUNT = 2;

    private ExoPlayer mExoPlayer;
    private final MediaPlayerListener playerListener;

    /**
     * These hold the last ExoPlayer state acted on, so onPlayerStateChanged reacts only when
     * playWhenReady or the state differs from them.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState;

    private boolean isPaused = false;
    private boolean isLoading = false;
    private boolean autoPlay = false;
    private int startPosition = 0;

    private Handler mHandler;

    /**
     * Set by the HEAD response callback when the Content-Type looks like HLS. getPlayerControl
     * needs it to be true before it selects the ExoPlayer control.
     */
    private boolean isHlsContent = false;

    private boolean forceMediaPlayer = false;

    private Asset asset;

    /**
     * Makes the ExoPlayer path send one completion per load. STATE_READY during loading resets it,
     * in the same way onPrepared resets completionNotified.
     */
    private boolean completionHlsNotified = false;

    /**
     * The injected MediaPlayer is used only until the first firstStart, which releases it and
     * creates a new one. The Handler is bound to the main looper, so every Notifier callback runs
     * on the UI thread.
     */
    @Inject
    public AudioPlayer(Context context, MediaPlayer mediaPlayer) {
        this.mContext = context;
        this.listeners = new LinkedList<>();
        this.mediaPlayer = mediaPlayer;

        playerListener = new MediaPlayerListener();

        this.mediaPlayer.setOnPreparedListener(playerListener);
        this.mediaPlayer.setOnCompletionListener(playerListener);
        this.mediaPlayer.setOnErrorListener(playerListener);


        this.mHandler = new Handler(context.getMainLooper());
        this.notifier = new Notifier(mHandler);
        mediaPlayerControl = new MediaPlayerControl(mediaPlayer);

    }

    /**
     * Runs on the OkHttp callback thread when the HEAD answer is HLS. It creates a two-renderer
     * ExoPlayer, registers this class for its state callbacks and wraps it in the ExoPlayerControl
     * that getPlayerControl can return.
     */
    private void startExoPlayer() {
        this.mExoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        this.mExoPlayer.addListener(this);
        exoPlayerControl = new ExoPlayerControl(mContext, mExoPlayer);
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    /**
     * Replaces any listener of the same class rather than adding a duplicate. When the new
     * listener is a PlayerControlBarManager and a progress thread exists, the thread is restarted
     * and preparing, play-begins and, if paused, pause events are replayed, so a newly attached
     * control bar learns the current asset's state.
     */
    @Override
    public void addEventListener(PlayerEventListener listener) {
        boolean found = false;
        for (PlayerEventListener existingListener : this.listeners) {
            if (listener.getClass().equals(existingListener.getClass())) {
                found = true;
                this.listeners.remove(existingListener);
                this.listeners.add(listener);
                if (listener instanceof PlayerControlBarManager && thread != null) {
                    if (thread != null && !thread.isInterrupted()) {
                        // The old thread exits at its next sleep, and the new thread reads the
                        // duration afresh.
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
                // Leaving the loop right after the list is changed keeps the iterator from
                // advancing over a modified LinkedList, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
        if (!found) {
            this.listeners.add(listener);
        }
    }

    /**
     * Matches the exact class only, so a listener of a subclass is not removed. It removes only
     * the first match, then leaves the loop for the same iterator reason as addEventListener.
     */
    @Override
    public void removeEventListener(Class listenerClass) {
        for (PlayerEventListener listener : this.listeners) {
            if (listenerClass.equals(listener.getClass())) {
                this.listeners.remove(listener);
                break;
            }
        }
    }

    @Override
    public void clearEventListeners() {
        this.listeners.clear();
    }

    /**
     * Clears any earlier start position. A paused asset with the same id resumes with autoPlay
     * forced to true, and any other asset is loaded from scratch with the given autoPlay.
     */
    @Override
    public void play(Asset asset, boolean autoPlay) {
        startPosition = 0;
        if (mustResume(asset)) {
            this.autoPlay = true;
            resume();
        } else {
            this.autoPlay = autoPlay;
            firstStart(asset);
        }
    }

    @Override
    public void play(Asset asset, int startPosition) {
        // The first READY of ExoPlayer or onPrepared of MediaPlayer seeks to this position; resume
        // does not.
        this.startPosition = startPosition;
        // The autoPlay value from an earlier call is kept, so a new load may still pause itself
        // once it is ready.
        if (mustResume(asset)) {
            resume();
        } else {
            firstStart(asset);
        }
    }

    /**
     * Does nothing unless an asset is loaded and paused. It never starts a new load.
     */
    @Override
    public void play() {
        if (this.asset != null && this.isPaused) {
            resume();
        }
    }

    /**
     * canUseExoPlayer reads forceMediaPlayer on every getPlayerControl call, so a change also
     * redirects later calls made during the current playback.
     */
    @Override
    public void setOptions(PlaybackSettings settings){
        this.forceMediaPlayer = settings.forceMediaPlayer;
    }

    /**
     * True whenever an asset is set and not paused, which includes the time spent loading. For
     * example, right after firstStart, isPlaying and isLoading are both true.
     */
    @Override
    public boolean isPlaying() {
        if (this.asset != null) {
            return !this.isPaused;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (this.asset != null) {
            return this.isPaused;
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        if (this.asset != null) {
            return this.isLoading;
        }
        return false;
    }

    /**
     * Compares ids, so a different Asset object with the same id resumes instead of reloading.
     * Short-circuiting means the argument is dereferenced only when a paused asset exists.
     */
    private boolean mustResume(Asset asset) {
        return this.isPaused && this.asset != null && asset.getId().equals(this.asset.getId());
    }

    private void resume() {
        getPlayerControl().start();
        isPaused = false;
        notifier.notifyResume(listeners, this.asset, getPlayerControl());
    }

    /**
     * Uses reference identity: passing the current Asset object again only stores it and does not
     * reload. A new asset resets the flags, stops the progress thread, discards the ExoPlayer,
     * replaces the MediaPlayer and then probes or prepares the URL.
     */
    private void firstStart(final Asset asset) {
        if (asset != this.asset && getPlayerControl() != null) {
            // Assigned before isStreaming and init run, because both, and getPlayerControl, read
            // this.asset.
            this.asset = asset;
            this.isLoading = true;
            this.isPaused = false;
            // The progress thread of the previous load ends at its next sleep.
            if (thread != null) {
                thread.interrupt();
            }
            // Drops any previous ExoPlayer. A new one is created only when the HEAD answer is HLS.
            if (this.mExoPlayer != null) {
                this.mExoPlayer.release();
                this.mExoPlayer = null;
                this.exoPlayerControl = null;
            }
            if (mediaPlayer != null) {
                // The reset MediaPlayer is released and replaced by a fresh instance. The listeners
                // and the control wrapper must be attached again to the new object.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(playerListener);
                mediaPlayer.setOnCompletionListener(playerListener);
                mediaPlayer.setOnErrorListener(playerListener);
                this.mediaPlayerControl = new MediaPlayerControl(this.mediaPlayer);
            }
            // Only URLs that begin exactly with "http:" get the HEAD probe. "https:" and others go
            // straight to init on the MediaPlayer.
            if (this.isStreaming()) {
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(new Request.Builder()
                                .url(asset.getmUrl())
                                .head()
                                .build()
                ).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // init is not called on failure, so nothing gets prepared and isLoading
                        // stays true.
                        notifier.notifyError(listeners, asset, e.toString());
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Content-Type is matched without regard to case. For example,
                        // "application/vnd.apple.mpegurl; charset=UTF-8" fails the exact matches
                        // but passes the contains check.
                        String contentType = response.header("Content-Type");
                        if (contentType != null
                                && (contentType.equalsIgnoreCase("application/x-mpegURL")
                                || contentType.equalsIgnoreCase("application/vnd.apple.mpegURL")
                                || contentType.toLowerCase().contains("vnd.apple.mpegurl")
                                || contentType.equalsIgnoreCase("video/MP2T"))) {
                            isHlsContent = true;
                            startExoPlayer();
                        }
                        // Runs on OkHttp's callback thread, so preparation starts off the main
                        // thread.
                        init(asset.getmUrl());
                    }
                });
            } else {
                init(asset.getmUrl());
            }
        } else {
            // The same Asset object, or no control available: the asset is only stored and nothing
            // reloads.
            this.asset = asset;
        }
    }

    /**
     * The pause event carries the position read by the Notifier when its runnable runs on the main
     * thread.
     */
    @Override
    public void pause() {
        if (getPlayerControl() != null) {
            getPlayerControl().pause();
            this.isPaused = true;
            notifier.notifyPause(listeners, this.asset, getPlayerControl());
        }
    }
    /**
     * this.asset is cleared first, so isStreaming turns false and getPlayerControl returns the
     * MediaPlayer control even after ExoPlayer playback. The completion event is sent with a null
     * asset.
     */
    @Override
    public void release() {
        this.asset = null;
        if (getPlayerControl() != null) {
            getPlayerControl().reset();
            getPlayerControl().stop();
            isPaused = false;
            notifier.notifyCompletion(listeners, this.asset);
            getPlayerControl().reset();
        }
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Sets volume 0 on whichever control is active. setVolume restores it to 1.
     */
    @Override
    public void mute() {
        getPlayerControl().setVolume(0f);
    }

    @Override
    public void setVolume() {
        getPlayerControl().setVolume(1f);
    }

    @Override
    public void onViewSizeChanged() {
        notifier.notifyViewSizeChanged(listeners);
    }

    @Override
    public void seekTo(int time) {
        if (getPlayerControl() != null) {
            getPlayerControl().seekTo(time);
        }
    }

    @Override
    public int getCurrentPosition() {
        return getPlayerControl().getCurrentPosition();
    }

    /**
     * Reads the duration once, then sleeps one second at a time and reports the position until it
     * reaches that duration. For example, with a duration of 3500 the ticks report about 1000,
     * 2000, 3000, then a value of 3500 or more that ends the loop. A duration of 0 or less sends
     * no ticks.
     */
    private void createProgressThread() {
        _progressUpdater = new Runnable()
        {
            @Override
            public void run()
            {
                int duration =  getPlayerControl().getDuration();
                int currentPosition = 0;
                while (getPlayerControl() != null && currentPosition < duration)
                {
                    try
                    {
                        Thread.sleep(1000);
                        currentPosition =  getPlayerControl().getCurrentPosition();
                    }
                    catch(Exception e)
                    {
                        // An interrupt wakes the sleep with InterruptedException, and this return
                        // is how firstStart, release and addEventListener stop the thread. Any
                        // other exception from the control also ends it.
                        return;
                    }
                    notifier.notifyForward(listeners, asset, currentPosition);
                }

            }
        };

        thread = new Thread(_progressUpdater);
        thread.start();
    }

    /**
     * Ignores the callback arguments and reads the state back from the player through
     * getPlaybackState, pushing it into the control with setState. It acts only on a change from
     * the last reported pair: ENDED marks the asset paused and sends a single completion; READY
     * while loading starts playback just like onPrepared; READY while paused hides the loading
     * views of VideoControlBarManager listeners on the main thread.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        boolean currentPlayWhenReady = mExoPlayer.getPlayWhenReady();
        int currentPlaybackState = getPlaybackState();
        getPlayerControl().setState(currentPlaybackState);
        if (lastReportedPlayWhenReady != currentPlayWhenReady || lastReportedPlaybackState != currentPlaybackState) {
            switch (currentPlaybackState) {
                case ExoPlayer.STATE_BUFFERING:
                case ExoPlayer.STATE_PREPARING:
                case ExoPlayer.STATE_IDLE:

                    break;
                case ExoPlayer.STATE_ENDED:
                    if (this.asset != null) {
                        this.isPaused = true;
                    }
                    if (!completionHlsNotified) {
                        completionHlsNotified = true;
                        notifier.notifyCompletion(listeners, this.asset);
                    }

                    break;

                case ExoPlayer.STATE_READY:
                    if (this.isLoading) {
                        getPlayerControl().start();
                        createProgressThread();
                        this.isLoading = false;
                        completionHlsNotified = false;
                        notifier.notifyPlayBegins(listeners, asset, getPlayerControl());
                        if (startPosition > 0) {
                            getPlayerControl().seekTo(startPosition);
                        }
                        if (!autoPlay) {
                            pause();
                        }
                    } else if (isPaused()) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                for (PlayerEventListener listener : listeners) {
                                    if (listener instanceof VideoControlBarManager) {
                                        ((VideoControlBarManager) listener).getLoadingView().hideLoading();
                                    }
                                }
                            }
                        };
                        mHandler.post(r);
                    }
                    break;

            }
            lastReportedPlayWhenReady = currentPlayWhenReady;
            lastReportedPlaybackState = currentPlaybackState;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("VideoPlayer", "ExoPlayer: " + error.toString() );
        // Resets the building state so that getPlaybackState reports the player's raw state
        // afterwards.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        notifier.notifyError(listeners, asset, error.toString());
    }

    /**
     * Reports PREPARING while renderers are building, and also when they are built but the player
     * is still IDLE. Otherwise it passes the ExoPlayer state through.
     */
    @SuppressWarnings("ResourceType")
    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = mExoPlayer.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // Renderers built while the player is still idle: report as preparing.
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    /**
     * All four must hold: Android 4.1 or later, an "http:" URL, an existing ExoPlayerControl, and
     * no forced MediaPlayer.
     */
    private boolean canUseExoPlayer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && isStreaming()
                && exoPlayerControl != null
                && !forceMediaPlayer;
    }

    /**
     * The prefix check is case-sensitive, so "HTTP:" and "https:" URLs count as not streaming.
     */
    private boolean isStreaming() {
        return this.asset != null && this.asset.getmUrl() != null && this.asset.getmUrl().startsWith("http:");
    }

    /**
     * Evaluated anew at each call, so the same method may return different controls before and
     * after firstStart, release or the HEAD response.
     */
    private PlayerControl getPlayerControl() {
        return canUseExoPlayer() && isHlsContent && isStreaming() ? exoPlayerControl : mediaPlayerControl;
    }

    /**
     * Handles the MediaPlayer path. Its completionNotified flag is reset at each onPrepared, so a
     * completion is sent only once per load.
     */
    class MediaPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private boolean completionNotified = false;

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts before the seek and the optional pause below are applied.
            mp.start();
            createProgressThread();
            isLoading = false;
            completionNotified = false;
            notifier.notifyPlayBegins(listeners, asset, getPlayerControl());
            if (startPosition > 0) {
                getPlayerControl().seekTo(startPosition);
            }
            if (!autoPlay) {
                pause();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (AudioPlayer.this.asset != null) {
                AudioPlayer.this.isPaused = true;
            }
            if (!completionNotified) {
                completionNotified = true;
                notifier.notifyCompletion(listeners, AudioPlayer.this.asset);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d("AudioPlayer", "MediaPlayer: error(" + what + ", " + extra + ")");
            notifier.notifyError(listeners, AudioPlayer.this.asset, "MediaPlayer: error(" + what + ", " + extra + ")");
            // Returning false tells MediaPlayer the error is not handled, so it then calls
            // onCompletion, which marks the asset paused and sends a completion after the error.
            return false;
        }
    }

    /**
     * Only records the current state as reported. A later onPlayerStateChanged with the same state
     * therefore does nothing.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = mExoPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Sends the preparing event, then prepares the URL either with ExoPlayer, when the HEAD probe
     * found HLS and ExoPlayer is allowed, or asynchronously with the MediaPlayer. Playback
     * continues in onPlayerStateChanged or onPrepared.
     */
    private void init(String url) {

        if (isHlsContent && canUseExoPlayer()) {
            notifier.notifyPreparing(listeners, asset, getPlayerControl());
            this.exoPlayerControl.prepare(url, ExoPlayerControl.AUDIO, 2, mHandler, new OnPrepareError() {
                @Override
                public void error(String error) {
                    notifier.notifyError(listeners, asset, error);
                    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
                    maybeReportPlayerState();
                }
            });
        } else {
            notifier.notifyPreparing(listeners, asset, getPlayerControl());
            try {
                mediaPlayer.setDataSource(url);
                // Returns at once. onPrepared or onError reports the outcome later.
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                notifier.notifyError(listeners, asset, ex.toString());
            }
        }
    }

}
