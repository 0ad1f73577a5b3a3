/*
 * Bundles what a video player draws into and reports progress on: a frame container, a surface
 * holder, position, duration and remaining-time labels, a seek bar, and an optional CList of
 * controller views. Every constructor takes the container and surface holder first. The remaining
 * arguments follow the same four label and seek-bar layouts as AudioPlayerView, each offered once
 * without and once with a controller. Any field a constructor does not receive is set to null.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VideoPlayerView {

    public final FrameLayout videoSurfaceContainer;
    public final SurfaceHolder videoSurface;
    public final SeekBar mSeekBar;
    public final TextView currentPosition;
    public final TextView timeLeft;
    public final TextView duration;
    /**
     * The views that are shown and hidden together as the on-screen controller. It is null in the
     * four constructors that take no controller argument.
     */
    public final CList mController;

    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, SeekBar mSeekBar) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = null;
        this.mController = null;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * Java tells this constructor apart from the previous one only by argument order, with the
     * SeekBar before the last TextView. This one keeps timeLeft and drops duration.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, SeekBar mSeekBar, TextView timeLeft) {
        this.currentPosition = currentPosition;
        this.duration = null;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
        this.mController = null;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, TextView timeLeft, SeekBar mSeekBar) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
        this.mController = null;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * Takes three labels and no seek bar, so mSeekBar is left null.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, TextView timeLeft) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.timeLeft = timeLeft;
        this.mSeekBar = null;
        this.mController = null;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * From here on, each constructor repeats one of the four layouts above with a trailing CList
     * controller. This one mirrors the duration-and-seek-bar layout.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, SeekBar mSeekBar, CList controller) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = null;
        this.mController = controller;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * Mirrors the remaining-time layout. As before, only the position of the SeekBar argument
     * separates it from the previous overload.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, SeekBar mSeekBar, TextView timeLeft, CList controller) {
        this.currentPosition = currentPosition;
        this.duration = null;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
        this.mController = controller;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * Fills every field; it is the only constructor that leaves nothing null.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, TextView timeLeft, SeekBar mSeekBar, CList controller) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.mSeekBar = mSeekBar;
        this.timeLeft = timeLeft;
        this.mController = controller;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

    /**
     * Like the three other six-argument constructors, it is chosen by its argument types: three
     * TextViews followed by a CList. It leaves mSeekBar null.
     */
    public VideoPlayerView(FrameLayout videoSurfaceContainer, SurfaceHolder videoSurface, TextView currentPosition, TextView duration, TextView timeLeft, CList controller) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        this.timeLeft = timeLeft;
        this.mSeekBar = null;
        this.mController = controller;
        this.videoSurfaceContainer = videoSurfaceContainer;
        this.videoSurface = videoSurface;
    }

}
