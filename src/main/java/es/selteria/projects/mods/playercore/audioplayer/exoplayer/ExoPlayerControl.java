/*
 * Wraps an ExoPlayer v1 instance behind the PlayerControl interface and builds its renderers for
 * HLS, DASH or a single progressive file. prepare records the URL, track type and listener, then
 * either starts a one-shot manifest load on the handler's looper (HLS and DASH) or builds an
 * extractor source directly (type 3). Manifest loads end in onSingleManifest, which builds the HLS
 * renderers or, for DASH, optionally resolves a UTC clock offset first. Each build path creates
 * one video and one audio renderer and hands both to exoPlayer.prepare. mSurface and
 * mTrackRenderer are shared with onPreparing, so the surface can be attached before or after the
 * renderers exist. Many load, decoder and DRM errors are passed to the OnPrepareError listener as
 * the exception's string.
 */
package es.selteria.projects.mods.playercore.audioplayer.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import es.selteria.projects.mods.playercore.audioplayer.R;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.OnPrepareError;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Implements the listener interfaces of every source, renderer, fetcher, meter and DRM manager it
 * creates, so one instance can be passed as the listener for all of them. Callbacks arrive through
 * the handler given to prepare.
 */
public class ExoPlayerControl implements PlayerControl, ManifestFetcher.ManifestCallback,
        HlsSampleSource.EventListener, MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
        ExtractorSampleSource.EventListener, AudioCapabilitiesReceiver.Listener, DashChunkSource.EventListener,
        StreamingDrmSessionManager.EventListener, BandwidthMeter.EventListener, ExoPlayer.Listener,
        ChunkSampleSource.EventListener, SingleSampleSource.EventListener, UtcTimingElementResolver.UtcTimingCallback {

    // Texto = 2, Video = 0, Audio = 1.
    public static final int VIDEO = 0;
    /**
     * VIDEO and AUDIO are also the source ids passed to the sample sources and the renderer
     * indices in exoPlayer.prepare, where video comes first and audio second.
     */
    public static final int AUDIO = 1;
    /**
     * Passed as the renderer type to setSelectedTrack, where it triggers clearing of captions when
     * a negative index is chosen.
     */
    public static final int TYPE_TEXT = 2;
    /**
     * A negative index like this one, passed to setSelectedTrack with TYPE_TEXT, makes the caption
     * listener receive an empty cue list.
     */
    public static final int TRACK_DISABLED = -1;

    /**
     * Receives cue lists for display; the code here calls it only with an empty list, when text
     * selection is set to a negative index.
     */
    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    /**
     * Results of getWidevineSecurityLevel; only SECURITY_LEVEL_1 keeps HD DASH formats, any other
     * value turns on HD filtering.
     */
    private static final int SECURITY_LEVEL_UNKNOWN = -1;
    private static final int SECURITY_LEVEL_1 = 1;
    private static final int SECURITY_LEVEL_3 = 3;

    /**
     * Set only by setState and returned by getState; player state callbacks do not update it.
     */
    private int state = ExoPlayer.STATE_IDLE;

    private final ExoPlayer exoPlayer;
    /**
     * Video size taken from the Format seen in load and format-change callbacks of the VIDEO
     * source; both stay 0 until such a callback arrives.
     */
    private int videoWidth;
    private int videoHeight;

    private static final String TAG = "ExoPlayerControl";

    /**
     * Each allocator segment is 256 KiB; with 64 segments a sample source may buffer 64 * 262144 =
     * 16777216 bytes (16 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENTS = 64;
    /**
     * Passed to both DASH chunk sources as the live edge latency in milliseconds (30 seconds).
     */
    private static final int LIVE_EDGE_LATENCY_MS = 30000;

    private Context mContext;
    private Activity mActivity;
    private Handler mHandler;
    private String mUrlResolved;
    private String mUserAgent;
    private int mTypeExo;
    /**
     * Starts as VIDEO, so before the first prepare the surface checks in onPreparing treat the
     * control as a video one.
     */
    private int mTrackType = 0;

    private HlsPlaylist manifestHls;
    private MediaPresentationDescription manifestDash;
    /**
     * Kept across prepare calls so that renderers built later, in any of the three paths, can be
     * given the surface as soon as they exist.
     */
    private Surface mSurface;
    /**
     * Holds the video renderer when mTrackType is VIDEO and the audio renderer otherwise; surface
     * messages are sent to it only in the VIDEO case.
     */
    private TrackRenderer mTrackRenderer;
    /**
     * Always the audio renderer of the latest build; setVolume targets it and does nothing while
     * it is null.
     */
    private TrackRenderer mAudioRenderer;

    private ManifestFetcher<HlsPlaylist> playlistFetcher;
    private ManifestFetcher<MediaPresentationDescription> playlistFetcherDash;

    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;
    private AudioCapabilities mAudioCapabilities;
    /**
     * Created in prepare and used only to resolve the DASH UTCTiming element in onSingleManifest.
     */
    private UriDataSource manifestDataSource;

    private CaptionListener captionListener;
    private OnPrepareError mListener;

    /**
     * Clock offset given to both DashChunkSources; stays 0 unless onTimestampResolved has stored a
     * resolved value.
     */
    private long elapsedRealtimeOffset;
    /**
     * Reused array for the available range bounds; index 0 is the start and index 1 the end, in
     * microseconds.
     */
    private long[] availableRangeValuesUs;

    public ExoPlayerControl(Context context, ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
        this.mContext = context;
    }

    @Override
    public void onPreparing(Activity activity, SurfaceHolder surfaceHolder, final MediaPlayer.OnSeekCompleteListener completionListener) {
        // Sends the current surface to the existing video renderer, then swaps in the holder's
        // surface and sends that. Nothing happens when the holder is null.
        mActivity = activity;

        if (surfaceHolder != null) {
            if ((mTrackType == VIDEO) && (mTrackRenderer != null) && (mSurface != null)) {
                // blockingSendMessage waits until the playback thread has handled the message, so
                // this completes before mSurface is overwritten below.
                exoPlayer.blockingSendMessage(mTrackRenderer,
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }

            mSurface = surfaceHolder.getSurface();

            if ((mTrackType == VIDEO) && (mTrackRenderer != null) && (mSurface != null)) {
                // Any IndexOutOfBoundsException raised by this selection is caught and logged
                // inside setSelectedTrack, so the surface is still sent afterwards.
                setSelectedTrack(ExoPlayerControl.TYPE_TEXT, 0);
                exoPlayer.sendMessage(mTrackRenderer,
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
        }
    }

    @Override
    public int getAudioSessionId() {
        // Always throws, so callers of PlayerControl must not rely on an audio session id from
        // this implementation.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while the duration is unknown, for example before the player is prepared;
        // otherwise the millisecond position is narrowed from long to int.
        return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0
                : (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0
                : (int) exoPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        // Reflects the play-when-ready flag, so it is true while buffering as well as while frames
        // are actually rendering.
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void start() {
        // start and pause only toggle the play-when-ready flag; playback begins once the player is
        // prepared and has buffered.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    /**
     * Does nothing; renderers, fetchers and the audio capabilities receiver are replaced on the
     * next prepare instead.
     */
    @Override
    public void reset() {

    }

    @Override
    public void seekTo(int timeMillis) {
        // Clamps the target into [0, duration]. With a duration of 60000 ms, -500 becomes 0 and
        // 90000 becomes 60000; with an unknown duration every seek goes to 0.
        long seekPosition = exoPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME ? 0
                : Math.min(Math.max(0, timeMillis), getDuration());
        exoPlayer.seekTo(seekPosition);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVolume(float volume) {
        if (mAudioRenderer != null) {
            exoPlayer.sendMessage(mAudioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
        }
    }

    private String getUserAgent() {
        // Joins the system http.agent property, the app name and version resources and "Android",
        // e.g. "<http.agent>/<app_name> <app_version> Android".
        return System.getProperty("http.agent") + "/" + mContext.getString(R.string.app_name) + " " + mContext.getString(R.string.app_version) + " " + "Android";
    }

    @Override
    public void prepare(String url, int trackType, int typeExo, Handler handler, final OnPrepareError listener) {
        // As in onPreparing, the surface is sent again to the renderer from the previous
        // preparation, with a blocking call, before mTrackRenderer is replaced by a later build.
        if ((mTrackType == VIDEO) && (mTrackRenderer != null) && (mSurface != null)) {
            exoPlayer.blockingSendMessage(mTrackRenderer,
                    MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        }

        mTrackType = trackType;
        mTypeExo = typeExo;
        mUrlResolved = url;
        mListener = listener;
        mHandler = handler;

        mUserAgent = getUserAgent();
        // Kept for the DASH UTCTiming resolution; the fetchers below get their own data sources.
        manifestDataSource = new DefaultUriDataSource(mContext, mUserAgent);

        // typeExo: 2 = HLS, 0 = DASH, 3 = MP4
        if (typeExo == 2) {
            // Only the fetcher matching typeExo is created; the other keeps any instance from an
            // earlier prepare.
            HlsPlaylistParser parser = new HlsPlaylistParser();
            playlistFetcher = new ManifestFetcher<HlsPlaylist>(url,
                    new DefaultUriDataSource(mContext, mUserAgent), parser);
        } else if (typeExo == 0) {
            MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
            playlistFetcherDash = new ManifestFetcher<MediaPresentationDescription>(url,
                    new DefaultUriDataSource(mContext, mUserAgent), parser);
        }

        if (mAudioCapabilitiesReceiver != null) {
            // The receiver from an earlier prepare is unregistered first, so repeated prepare
            // calls do not leave several receivers registered.
            mAudioCapabilitiesReceiver.unregister();
        }
        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mContext, this);
        mAudioCapabilitiesReceiver.register();

        if (typeExo == 2) {
            // singleLoad fetches the manifest once on the handler's looper and reports to
            // onSingleManifest or onSingleManifestError, where rendering continues.
            playlistFetcher.singleLoad(mHandler.getLooper(), this);
        } else if (typeExo == 0) {
            playlistFetcherDash.singleLoad(mHandler.getLooper(), this);
        } else if (mTypeExo == 3) {
            DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mHandler, null);
            DefaultUriDataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter,
                    getUserAgent());
            // One extractor source reads the file and feeds both renderers; its source id is
            // VIDEO, so its load callbacks update the video size.
            SampleSource sampleMP4Source = new ExtractorSampleSource(
                    Uri.parse(mUrlResolved), dataSource, allocator,
                    BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mHandler, this,
                    VIDEO);

            // 5000 is the allowed joining time in milliseconds and 50 the dropped-frame count
            // after which onDroppedFrames is called.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
                    mContext, sampleMP4Source, MediaCodecSelector.DEFAULT,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mHandler, this, 50);

            // The null argument means no DRM session manager; true lets clear samples play without
            // keys.
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                    sampleMP4Source, MediaCodecSelector.DEFAULT, null, true, mHandler, this,
                    AudioCapabilities.getCapabilities(mContext), AudioManager.STREAM_MUSIC);

            if (mTrackType == VIDEO) {
                mTrackRenderer = videoRenderer;

                if ((mTrackRenderer != null) && (mSurface != null)) {
                    ExoPlayerControl.this.exoPlayer.sendMessage(mTrackRenderer,
                            MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
                }
            } else {
                mTrackRenderer = audioRenderer;
            }
            mAudioRenderer = audioRenderer;

            // Renderer order matches the constants: index 0 is video and index 1 is audio, so
            // getSelectedTrack(VIDEO) and getSelectedTrack(AUDIO) address them.
            ExoPlayerControl.this.exoPlayer.prepare(videoRenderer, audioRenderer);
        }
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // For HLS and DASH the manifest is loaded again, which ends in a new renderer build and
        // another exoPlayer.prepare; for type 3 only the capabilities are stored.
        mAudioCapabilities = audioCapabilities;

        if (mTypeExo == 2) {
            playlistFetcher.singleLoad(mHandler.getLooper(), this);
        } else if (mTypeExo == 0) {
            playlistFetcherDash.singleLoad(mHandler.getLooper(), this);
        }
    }

    // ManifestFetcher.ManifestCallback implementation
    @Override
    public void onSingleManifest(Object manifest) {
        // The manifest's runtime type decides the path: HLS playlists build at once, while DASH
        // presentations may first wait for the clock offset.
        if (manifest instanceof HlsPlaylist) {
            manifestHls = (HlsPlaylist) manifest;
            buildHlsRender();
        } else if (manifest instanceof MediaPresentationDescription) {
            manifestDash = (MediaPresentationDescription) manifest;
            // For a dynamic presentation the clock offset is resolved first. Both
            // onTimestampResolved and onTimestampError then go on to buildDashRender, so the
            // renderers are built either way.
            if (manifestDash.dynamic && manifestDash.utcTiming != null) {
                // Dynamic presentation with a UTCTiming element: resolve the
                // clock offset before building the renderers.
                UtcTimingElementResolver.resolveTimingElement(manifestDataSource,
                        manifestDash.utcTiming,
                        playlistFetcherDash.getManifestLoadCompleteTimestamp(), this);
            } else {
                buildDashRender();
            }
        }
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // Manifest load failures are passed to the prepare listener; no renderers are built in
        // that case.
        mListener.error(e.toString());
    }

    /**
     * Builds the HLS renderers from manifestHls: a primary chunk source for video and muxed audio,
     * plus a second audio-only chunk source when a master playlist lists alternate audio
     * renditions.
     */
    private void buildHlsRender() {
        boolean hasMultipleAudioLanguages = false;
        if (manifestHls instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifestHls;
            // Any alternate audio entry in the master playlist counts; a media playlist leaves
            // this false.
            hasMultipleAudioLanguages = !masterPlaylist.audios.isEmpty();
        }

        // Both chunk sources share this provider so the timestamps of the video and the separate
        // audio stream are aligned.
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // One load control is shared by the video and audio sample sources, so they draw on a
        // common buffer budget.
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator);

        HlsTrackSelector trackSelector = DefaultHlsTrackSelector.newDefaultInstance(mContext);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, getUserAgent());
        // The first argument marks this chunk source as the master one; the audio chunk source
        // below passes false.
        HlsChunkSource chunkSourceVideo = new HlsChunkSource(true, dataSource,
                this.manifestHls, trackSelector, bandwidthMeter, timestampAdjusterProvider);
        HlsSampleSource sampleSourceVideo = new HlsSampleSource(chunkSourceVideo,
                loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                mHandler, this, VIDEO);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mContext, sampleSourceVideo,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mHandler, this, 50);

        MediaCodecAudioTrackRenderer audioRenderer;
        if (hasMultipleAudioLanguages) {
            // Switches the selector to audio renditions for the second chunk source; the video
            // source keeps its own selector.
            trackSelector = DefaultHlsTrackSelector.newAudioInstance();
            dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, getUserAgent());
            HlsChunkSource chunkSourceAudio = new HlsChunkSource(false,
                    dataSource, this.manifestHls, trackSelector, bandwidthMeter, timestampAdjusterProvider);
            HlsSampleSource sampleSourceAudio = new HlsSampleSource(chunkSourceAudio,
                    loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                    mHandler, this, AUDIO);

            // With two sources the audio renderer can take audio from either the muxed video
            // stream or the separate audio stream.
            audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[]{
                sampleSourceVideo, sampleSourceAudio}, MediaCodecSelector.DEFAULT, null, true,
                    mHandler, this, AudioCapabilities.getCapabilities(mContext),
                    AudioManager.STREAM_MUSIC);
        } else {
            // Without alternate renditions the audio is read from the muxed primary stream.
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSourceVideo,
                    MediaCodecSelector.DEFAULT, null, true, mHandler, this,
                    AudioCapabilities.getCapabilities(mContext), AudioManager.STREAM_MUSIC);
        }

        if (mTrackType == VIDEO) {
            mTrackRenderer = videoRenderer;

            if ((mTrackRenderer != null) && (mSurface != null)) {
                ExoPlayerControl.this.exoPlayer.sendMessage(mTrackRenderer,
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
        } else {
            mTrackRenderer = audioRenderer;
        }
        mAudioRenderer = audioRenderer;

        // Renderer order matches the VIDEO and AUDIO constants, as in the type 3 path.
        ExoPlayerControl.this.exoPlayer.prepare(videoRenderer, audioRenderer);
    }

    /**
     * Builds the DASH renderers from manifestDash, adding a Widevine session manager when
     * protected content is found. It returns early through mListener.error when DRM is needed but
     * unavailable, leaving the player unprepared.
     */
    private void buildDashRender() {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mHandler, ExoPlayerControl.this);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator);

        // Only the first period of the presentation is checked for content protection.
        Period period = this.manifestDash.getPeriod(0);
        boolean hasContentProtection = false;
        for (int i = 0; i < period.adaptationSets.size(); i++) {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            // Adaptation sets of unknown type are ignored; one protected set of known type is
            // enough to require DRM.
            if (adaptationSet.type != AdaptationSet.TYPE_UNKNOWN) {
                hasContentProtection |= adaptationSet.hasContentProtection();
            }
        }

        // Check drm support if necessary.
        boolean filterHdContent = false;
        StreamingDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        if (hasContentProtection) {
            // Below API level 18 the scheme is reported as unsupported and no renderers are built.
            if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                UnsupportedDrmException e = new UnsupportedDrmException(
                        UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                mListener.error(e.toString());
                return;
            }
            try {
                // The session manager runs on the player's playback looper and reports its events
                // through mHandler to this object.
                drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(this.exoPlayer.getPlaybackLooper(),
                        null, null, mHandler, ExoPlayerControl.this);
                // Any level other than L1, including L3 and unknown, turns on HD filtering in the
                // video track selector.
                filterHdContent = getWidevineSecurityLevel(drmSessionManager) != SECURITY_LEVEL_1;
            } catch (UnsupportedDrmException e) {
                mListener.error(e.toString());
                return;
            }
        }

        DefaultUriDataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, mUserAgent);
        DefaultDashTrackSelector trackSelector = DefaultDashTrackSelector.newVideoInstance(mContext,
                true, filterHdContent);
        // Video adapts its format with a bandwidth-based evaluator; the audio chunk source below
        // passes a null evaluator.
        DashChunkSource chunkSourceVideo = new DashChunkSource(playlistFetcherDash, trackSelector,
                dataSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter),
                LIVE_EDGE_LATENCY_MS, elapsedRealtimeOffset, mHandler, ExoPlayerControl.this, VIDEO);
        ChunkSampleSource sampleSourceVideo = new ChunkSampleSource(chunkSourceVideo,
                loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                mHandler, ExoPlayerControl.this, VIDEO);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mContext, sampleSourceVideo,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                drmSessionManager, true, mHandler, ExoPlayerControl.this, 50);

        // The variables are reused for audio; the video chunk source keeps the selector and data
        // source it was built with.
        trackSelector = DefaultDashTrackSelector.newAudioInstance();
        dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, mUserAgent);
        DashChunkSource chunkSourceAudio = new DashChunkSource(playlistFetcherDash, trackSelector,
                dataSource, (FormatEvaluator) null, LIVE_EDGE_LATENCY_MS, elapsedRealtimeOffset,
                mHandler, ExoPlayerControl.this, AUDIO);
        ChunkSampleSource sampleSourceAudio = new ChunkSampleSource(chunkSourceAudio,
                loadControl, BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                mHandler, ExoPlayerControl.this, AUDIO);

        // The same DRM session manager, possibly null, is shared by the video and audio renderers.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSourceAudio, MediaCodecSelector.DEFAULT, drmSessionManager,
                true, mHandler, ExoPlayerControl.this, AudioCapabilities.getCapabilities(mContext),
                AudioManager.STREAM_MUSIC);

        if (mTrackType == VIDEO) {
            mTrackRenderer = videoRenderer;

            if ((mTrackRenderer != null) && (mSurface != null)) {
                ExoPlayerControl.this.exoPlayer.sendMessage(mTrackRenderer,
                        MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
        } else {
            mTrackRenderer = audioRenderer;
        }
        mAudioRenderer = audioRenderer;

        ExoPlayerControl.this.exoPlayer.prepare(videoRenderer, audioRenderer);
    }

    private static int getWidevineSecurityLevel(StreamingDrmSessionManager sessionManager) {
        // Maps the property "L1" and "L3" to their constants and any other string to
        // SECURITY_LEVEL_UNKNOWN.
        String securityLevelProperty = sessionManager.getPropertyString("securityLevel");
        return securityLevelProperty.equals("L1") ? SECURITY_LEVEL_1 : securityLevelProperty
                .equals("L3") ? SECURITY_LEVEL_3 : SECURITY_LEVEL_UNKNOWN;
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type,
                              int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Video and audio sources both report here; only the video source's format gives the size.
        if (format != null && sourceId == VIDEO) {
            videoWidth = format.width;
            videoHeight = format.height;
        }
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    /**
     * Same size update as onLoadStarted, taken after each video chunk load completes.
     */
    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type,
                                int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs,
                                long elapsedRealtimeMs, long loadDurationMs) {
        if (format != null && sourceId == VIDEO) {
            videoWidth = format.width;
            videoHeight = format.height;
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        // Source load errors are reported to the prepare listener as the exception's string.
        mListener.error(e.toString());
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger,
                                          long positionUs) {
        // A format switch of the VIDEO source, e.g. during adaptive DASH or HLS playback, updates
        // the reported size.
        if (format != null && sourceId == VIDEO) {
            videoWidth = format.width;
            videoHeight = format.height;
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {

    }

    @Override
    public void onDrawnToSurface(Surface surface) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Decoder initialization errors are reported to the prepare listener.
        mListener.error(e.toString());
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        mListener.error(e.toString());
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                     long initializationDurationMs) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        // Audio track initialization and write failures are both forwarded as strings.
        mListener.error(e.toString());
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        mListener.error(e.toString());
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange timeRange) {
        // getCurrentBoundsUs fills the reused array (allocating it when null) with start and end
        // bounds; the result is only logged.
        availableRangeValuesUs = timeRange.getCurrentBoundsUs(availableRangeValuesUs);
        Log.d(TAG, "availableRange [" + timeRange.isStatic() + ", " + availableRangeValuesUs[0] + ", "
                + availableRangeValuesUs[1] + "]");
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {

    }

    @Override
    public void onDrmKeysLoaded() {

    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // DRM session errors are forwarded to the prepare listener like the other failures.
        mListener.error(e.toString());
    }

    //No utilizados

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public int getSelectedTrack(int type) {
        // type is the renderer index given in exoPlayer.prepare, so VIDEO selects index 0 and
        // AUDIO index 1.
        return exoPlayer.getSelectedTrack(type);
    }

    public void setSelectedTrack(int type, int index) {
        // A negative text index also sends an empty cue list to the caption listener, so captions
        // already on screen are cleared. Any IndexOutOfBoundsException is logged and otherwise
        // ignored.
        try {
            exoPlayer.setSelectedTrack(type, index);

            if (type == ExoPlayerControl.TYPE_TEXT) {
                if(index < 0 && (captionListener != null)) {
                    captionListener.onCues(Collections.<Cue>emptyList());
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.toString());
        }

    }

    @Override
    public void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset) {
        // The resolved offset is stored before building, so both DASH chunk sources receive it.
        this.elapsedRealtimeOffset = elapsedRealtimeOffset;
        buildDashRender();
    }

    @Override
    public void onTimestampError(UtcTimingElement utcTiming, IOException e) {
        // On failure the build still runs, using the offset held at that point (0 unless an
        // earlier resolution stored one).
        Log.e(TAG, "Failed to resolve UtcTiming element [" + utcTiming + "]", e);
        buildDashRender();
    }
}
