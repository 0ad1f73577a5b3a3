/*
 * Implements Dagger's Factory for AudioPlayer. Each get() builds a new AudioPlayer from the
 * Context and MediaPlayer that its two providers supply at that moment.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayer_Factory implements Factory<AudioPlayer> {
  private final Provider<Context> contextProvider;
  private final Provider<MediaPlayer> mediaPlayerProvider;

  public AudioPlayer_Factory(Provider<Context> contextProvider, Provider<MediaPlayer> mediaPlayerProvider) {  
    this.contextProvider = contextProvider;
    this.mediaPlayerProvider = mediaPlayerProvider;
  }

  @Override
  public AudioPlayer get() {  
    return new AudioPlayer(contextProvider.get(), mediaPlayerProvider.get());
  }

  /**
   * Static entry point that wraps the two providers in a new factory.
   */
  public static Factory<AudioPlayer> create(Provider<Context> contextProvider, Provider<MediaPlayer> mediaPlayerProvider) {  
    return new AudioPlayer_Factory(contextProvider, mediaPlayerProvider);
  }
}
