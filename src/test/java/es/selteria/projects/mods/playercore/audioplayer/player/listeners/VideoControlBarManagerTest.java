/*
 * Checks VideoControlBarManager, attached as a listener to a VideoPlayer, against a real view
 * tree. The tree is a FrameLayout holding a SurfaceView inside a RelativeLayout that becomes the
 * activity's content, plus a controller view that starts hidden. setUp registers an 800x400 clip
 * with the shadow MediaPlayer through VideoPlayerTest.addVideo. play() builds the manager and a
 * new player, plays the clip and idles the looper 100 ms so preparation finishes. The tests cover
 * surface sizing, orientation, controller timing, the fullscreen flag, double taps, a seek bar
 * without a position label, and views lacking a controller or a seek bar.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import static es.selteria.projects.mods.playercore.audioplayer.player.VideoPlayerTest.addVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import es.selteria.projects.mods.playercore.audioplayer.TestServer;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.CList;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.model.Controls;
import es.selteria.projects.mods.playercore.audioplayer.model.VideoPlayerOptions;
import es.selteria.projects.mods.playercore.audioplayer.model.VideoPlayerView;
import es.selteria.projects.mods.playercore.audioplayer.player.VideoPlayer;
import es.selteria.projects.mods.playercore.audioplayer.view.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoControlBarManagerTest {

    private Activity activity;
    private FrameLayout container;
    private SurfaceHolder holder;
    private View controllerView;
    /**
     * A one-element array, so play() can return the manager while each test can still reach the
     * player it created and release it.
     */
    private final VideoPlayer[] player = new VideoPlayer[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        container = new FrameLayout(activity);
        // The container starts 100 px high; the manager is expected to replace that height to fit
        // the video.
        root.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        SurfaceView surfaceView = new SurfaceView(activity);
        container.addView(surfaceView);
        holder = surfaceView.getHolder();
        controllerView = new View(activity);
        // Starts hidden so the test can watch the manager show the controller and hide it again.
        controllerView.setVisibility(View.GONE);
        root.addView(controllerView);
        activity.setContentView(root);
        // 800x400 gives a 2:1 picture for the sizing check. The size also applies to the
        // MediaPlayer that play() creates later, because the create listener is static.
        addVideo("/sdcard/clip.mp4", 800, 400);
    }

    private VideoControlBarManager play(VideoPlayerView view, OnDoubleClick onDoubleClick, VideoPlayerOptions options) {
        Controls controls = new Controls(new View(activity), new View(activity), new View(activity));
        VideoControlBarManager manager = new VideoControlBarManager(activity, controls, new LoadingView(activity),
                onDoubleClick, view, options);
        player[0] = new VideoPlayer(activity, new MediaPlayer());
        player[0].addEventListener(manager);
        player[0].play(new Asset("v1", "/sdcard/clip.mp4", ContentType.VIDEO), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return manager;
    }

    @Test
    public void sizesTheSurfaceShowsAndHidesTheControllerAndTakesDoubleTaps() {
        int[] doubleClicks = {0};
        VideoControlBarManager manager = play(new VideoPlayerView(container, holder, new TextView(activity),
                        new TextView(activity), new SeekBar(activity), new CList(controllerView)),
                () -> doubleClicks[0]++, new VideoPlayerOptions(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true, false, true));
        assertEquals(View.GONE, manager.getLoadingView().getVisibility());
        // The orientation passed in the options is expected to be applied to the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A 2:1 video fills the width of the portrait screen.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 480 px wide turns the 100 px container into one 240 px high.
        assertEquals(width / 2, container.getLayoutParams().height);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second after playback begins, the controller is expected to be on screen.
        assertEquals(View.VISIBLE, controllerView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Three seconds later it is hidden again, and hiding it also sets the fullscreen system UI
        // flag on the window.
        assertEquals(View.GONE, controllerView.getVisibility());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        for (int i = 0; i < 3; i++) {
            // Three ACTION_DOWN events, all stamped at time 0, are expected to fire the
            // double-click callback exactly once.
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals(1, doubleClicks[0]);
        player[0].release();
    }

    @Test
    public void aSeekBarWithoutPositionLabelFollowsTheProgress() throws Exception {
        SeekBar seekBar = new SeekBar(activity);
        // There is no position label and no controller list, so the manager has to move the seek
        // bar on its own.
        play(new VideoPlayerView(container, holder, null, new TextView(activity), seekBar), null,
                new VideoPlayerOptions(1, true, false, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestServer.await(() -> seekBar.getProgress() > 0);
        player[0].release();
    }

    @Test
    public void viewsWithoutControllerOrSeekBarGoThroughPlayPauseAndResume() {
        // A TextView stands where other tests pass a SeekBar, and the first view has no controller
        // list. Between them, the two views cover the cases without a seek bar and without a
        // controller.
        VideoPlayerView[] views = {new VideoPlayerView(container, holder, new TextView(activity), new TextView(activity),
                new TextView(activity)), new VideoPlayerView(container, holder, new TextView(activity),
                new TextView(activity), new TextView(activity), new CList(controllerView))};
        for (VideoPlayerView view : views) {
            VideoControlBarManager manager = play(view, null, new VideoPlayerOptions(1, true, false, true));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            player[0].pause();
            // play() without an asset resumes the paused clip; once the looper has run, the
            // loading view must be gone.
            player[0].play();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, manager.getLoadingView().getVisibility());
            player[0].release();
        }
    }
}
