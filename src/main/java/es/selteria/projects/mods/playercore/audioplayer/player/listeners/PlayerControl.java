package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.MediaController;

/**
 * What the players and the control bars drive, over MediaPlayer or ExoPlayer.
 */
public interface PlayerControl extends MediaController.MediaPlayerControl {

    void onPreparing(Activity activity, SurfaceHolder surfaceHolder, MediaPlayer.OnSeekCompleteListener completionListener);

    void stop();

    void reset();

    void setState(int state);

    int getState();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * 0 silences the player and 1 gives back its full volume.
     */
    void setVolume(float volume);

    void prepare(String url, int trackType, int typeExo, Handler handler, OnPrepareError listener);
}
