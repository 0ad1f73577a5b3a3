package es.selteria.projects.mods.playercore.audioplayer.model;

/**
 * PlayerModule builds an AudioPlayer for AUDIO and a VideoPlayer for anything else.
 */
public enum ContentType {
    AUDIO,
    VIDEO
}
