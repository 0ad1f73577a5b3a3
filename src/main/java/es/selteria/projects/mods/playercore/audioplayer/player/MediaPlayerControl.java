/*
 * Adapts an android.media.MediaPlayer to PlayerControl by passing almost every call straight
 * through, while the buffered percentage and an integer state are kept in fields of this class.
 * The constructor registers this object as the buffering listener, so getBufferPercentage reports
 * the last percent the MediaPlayer pushed. Callers set the display and seek listener through
 * onPreparing and then call prepare, which starts asynchronous preparation.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import es.selteria.projects.mods.playercore.audioplayer.player.listeners.OnPrepareError;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControl;

import java.io.IOException;

/**
 * PlayerControl over an android.media.MediaPlayer: every call is handed to the MediaPlayer.
 */
public class MediaPlayerControl implements PlayerControl, MediaPlayer.OnBufferingUpdateListener {

    private final MediaPlayer mediaPlayer;
    /**
     * Stored by setState and returned by getState; this class never reads or checks it.
     */
    private int state;
    /**
     * Last percent reported through onBufferingUpdate, 0 until the first report arrives.
     */
    private int bufferPercentage;

    public MediaPlayerControl(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Without this registration onBufferingUpdate would never be called and
        // getBufferPercentage would stay 0.
        this.mediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onPreparing(Activity activity, SurfaceHolder surfaceHolder, MediaPlayer.OnSeekCompleteListener completionListener) {
        // With no holder the display is left as it was, so audio playback needs no surface.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setOnSeekCompleteListener(completionListener);
    }

    @Override
    public void prepare(String url, int trackType, int typeExo, Handler handler, OnPrepareError listener) {
        // trackType, typeExo and handler are not used here. prepareAsync returns at once, so only
        // an IOException from setDataSource reaches the listener, as its toString text.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            listener.error(e.toString());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Pausing and seeking in both directions are reported as allowed for every source without
     * asking the MediaPlayer.
     */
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
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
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
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public void setVolume(float volume) {
        // The same value goes to the left and right channels, so 0 mutes and 1 restores full
        // volume.
        mediaPlayer.setVolume(volume, volume);
    }
}
