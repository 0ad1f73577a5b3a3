/*
 * Receives the cues SubtitlesParser read, along with the url they came from.
 */
package es.selteria.projects.mods.playercore.audioplayer.utils.listeners;

import es.selteria.projects.mods.playercore.audioplayer.utils.Subtitle;

import java.util.List;

public interface SubtitleListener {

    void setSubtitle(List<Subtitle> subtitles, String linkSrt);
}
