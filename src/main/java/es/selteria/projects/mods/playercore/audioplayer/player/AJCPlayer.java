/*
 * Declares the operations a player implementation offers: starting, pausing and muting playback,
 * seeking, position and state queries, settings, event-listener registration, and release.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.PlaybackSettings;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerEventListener;

public interface AJCPlayer {

    void setVolume();

    void onViewSizeChanged();

    void setOptions(PlaybackSettings options);

    /**
     * The two play overloads that take an Asset differ only in their second argument, a start
     * position in one and a boolean show flag in the other. The no-argument play takes no asset.
     */
    void play(Asset media, int position);

    void play(Asset media, boolean show);

    void play();

    void pause();

    void mute();

    void clearEventListeners();

    void addEventListener(PlayerEventListener listener);

    void removeEventListener(Class<?> classToRemove);

    int getCurrentPosition();

    void seekTo(int position);

    boolean isLoading();

    boolean isPlaying();

    boolean isPaused();

    void release();

}
