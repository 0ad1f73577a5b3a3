/*
 * Builds an AJCPlayer by taking a MediaPlayer from the given provider and passing it to the
 * module's choosing method. How the MediaPlayer is shared depends on that provider, not on this
 * class.
 */
package es.selteria.projects.mods.playercore.audioplayer.di;

import android.media.MediaPlayer;

import dagger.internal.Factory;

import es.selteria.projects.mods.playercore.audioplayer.player.AJCPlayer;

import javax.inject.Provider;

public final class PlayerModule_ProvideRtvePlayerFactory implements Factory<AJCPlayer> {
  private final PlayerModule module;
  private final Provider<MediaPlayer> mediaPlayerProvider;

  public PlayerModule_ProvideRtvePlayerFactory(PlayerModule module, Provider<MediaPlayer> mediaPlayerProvider) {
    this.module = module;
    this.mediaPlayerProvider = mediaPlayerProvider;
  }

  @Override
  public AJCPlayer get() {
    // The provider is asked for a MediaPlayer on every get, before the module picks the audio or
    // video implementation.
    AJCPlayer provided = module.provideRtvePlayer(mediaPlayerProvider.get());
    // A null player is rejected with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AJCPlayer> create(PlayerModule module, Provider<MediaPlayer> mediaPlayerProvider) {
    return new PlayerModule_ProvideRtvePlayerFactory(module, mediaPlayerProvider);
  }
}
