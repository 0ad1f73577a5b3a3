/*
 * Wraps the module's MediaPlayer method as a Factory, calling the module again on each get.
 */
package es.selteria.projects.mods.playercore.audioplayer.di;

import android.media.MediaPlayer;

import dagger.internal.Factory;

public final class PlayerModule_ProvideMediaPlayerFactory implements Factory<MediaPlayer> {
  private final PlayerModule module;

  public PlayerModule_ProvideMediaPlayerFactory(PlayerModule module) {
    this.module = module;
  }

  @Override
  public MediaPlayer get() {
    MediaPlayer provided = module.provideMediaPlayer();
    // A null from the module fails immediately with NullPointerException instead of being
    // injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MediaPlayer> create(PlayerModule module) {
    return new PlayerModule_ProvideMediaPlayerFactory(module);
  }
}
