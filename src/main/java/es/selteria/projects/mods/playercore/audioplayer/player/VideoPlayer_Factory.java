/*
 * Dagger factory that builds a VideoPlayer from a Context and a MediaPlayer supplied by its two
 * providers; create wraps the constructor.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoPlayer_Factory implements Factory<VideoPlayer> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaPlayer> mediaPlayerProvider;

  public VideoPlayer_Factory(
      Provider<Context> contextProvider,
      Provider<MediaPlayer> mediaPlayerProvider) {
    this.contextProvider = contextProvider;
    this.mediaPlayerProvider = mediaPlayerProvider;
  }

  /**
   * Each call takes fresh values from both providers and constructs a new VideoPlayer; nothing is
   * cached.
   */
  @Override
  public VideoPlayer get() {
    return new VideoPlayer(
        contextProvider.get(), mediaPlayerProvider.get());
  }

  public static Factory<VideoPlayer> create(
      Provider<Context> contextProvider,
      Provider<MediaPlayer> mediaPlayerProvider) {
    return new VideoPlayer_Factory(contextProvider, mediaPlayerProvider);
  }
}
