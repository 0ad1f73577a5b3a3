package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;

/**
 * Player events for UI helpers. PlayerControlBarManager formats the positions and durations it
 * receives as milliseconds.
 */
public interface PlayerEventListener {


    /*
     * The player is preparing.
     */
    public void onPreparing(Asset asset, PlayerControl playerControl);

    /*
     * The player preparation is ended.
     */
    public void onPlayBegins(Asset asset, int duration);


    /*
     * The player resumes playing.
     */
    public void onResume(Asset asset, int currentPosition);

    /**
     * The player is paused.<br>
     */
    public void onPause(Asset asset, int currentPosition);


    /*
     * The player is sending its position
     * */
    public void onForward(Asset asset, int currentPosition);

    /*
     * The player has an error.
     */
    public void onError(Asset asset, String msg);

    /*
     * The player finished.
     */
    public void onCompletion(Asset asset);

    /**
     * Both listeners shown here ignore this event.
     */
    public void onConfigurationChanged();

}
