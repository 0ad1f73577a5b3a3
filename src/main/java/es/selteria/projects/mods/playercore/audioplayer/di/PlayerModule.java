/*
 * Supplies a Dagger graph with one MediaPlayer and an AJCPlayer built around it. The content type
 * passed to the constructor decides whether that player is the audio or the video implementation.
 */
package es.selteria.projects.mods.playercore.audioplayer.di;

import android.content.Context;
import android.media.MediaPlayer;

import dagger.Provides;

import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.player.AJCPlayer;
import es.selteria.projects.mods.playercore.audioplayer.player.AudioPlayer;
import es.selteria.projects.mods.playercore.audioplayer.player.VideoPlayer;

import javax.inject.Singleton;

@dagger.Module
public class PlayerModule {

    Context context;
    ContentType contentType;


    public PlayerModule(Context context, ContentType contentType) {
        this.context = context;
        this.contentType = contentType;
    }


    /**
     * Each call creates a new MediaPlayer, so sharing one instance depends on the Singleton scope.
     */
    @Singleton
    @Provides
    MediaPlayer provideMediaPlayer() {
        return new MediaPlayer();
    }


    @Singleton
    @Provides
    AJCPlayer provideRtvePlayer(MediaPlayer mediaPlayer) {
        // Only AUDIO gives an AudioPlayer and every other value gives a VideoPlayer. A null
        // contentType throws NullPointerException here.
        if (contentType.equals(ContentType.AUDIO)) {
            return new AudioPlayer(context, mediaPlayer);
        } else {
            return new VideoPlayer(context, mediaPlayer);
        }
    }
}
