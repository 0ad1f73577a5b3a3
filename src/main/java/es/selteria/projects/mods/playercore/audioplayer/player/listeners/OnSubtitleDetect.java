/*
 * Two callbacks: one takes the current subtitle text, the other an on/off flag plus a subtitle
 * string.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

public interface OnSubtitleDetect {

    void onSubtitleDetect(String subtitle);

    void enableSubtitles(boolean enable, String subtitle);
}
