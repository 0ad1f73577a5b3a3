/*
 * Holds display options for video playback: screen orientation, plus flags for hiding the status
 * and navigation bars and for fullscreen.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

public class VideoPlayerOptions {

    public final Integer mScreenOrientation;
    public final Boolean mHideStatusBar;
    public final Boolean mHideNavigationBar;
    public final Boolean mFullscreen;

    /**
     * The primitive arguments are autoboxed, so these boxed fields are never null.
     */
    public VideoPlayerOptions(int screenOrientation, boolean hideStatusBar, boolean hideNavigationBar, boolean fullscreen) {
        this.mScreenOrientation = screenOrientation;
        this.mHideStatusBar = hideStatusBar;
        this.mHideNavigationBar = hideNavigationBar;
        this.mFullscreen = fullscreen;
    }
}
