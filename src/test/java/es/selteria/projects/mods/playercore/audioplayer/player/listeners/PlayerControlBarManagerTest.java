/*
 * Checks that PlayerControlBarManager, added as a listener of an AudioPlayer backed by
 * Robolectric's shadow MediaPlayer, keeps the loading view, play button, position and duration
 * labels and seek bar in step with playback. A 70 s song with a 100 ms preparation delay is
 * registered with the shadow, so idling the main looper 100 ms takes the player from preparing to
 * playing. The first test also drives the seek bar's change listener the way a user drag would.
 * The second test shows that the seek bar still advances when there is no position label.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import es.selteria.projects.mods.playercore.audioplayer.TestServer;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.AudioPlayerView;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.model.Controls;
import es.selteria.projects.mods.playercore.audioplayer.player.AudioPlayer;
import es.selteria.projects.mods.playercore.audioplayer.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlBarManagerTest {

    @Test
    public void followsThePlayerAndSeeksWhenTheUserMovesTheSeekBar() {
        // 70000 ms of audio with a 100 ms preparation delay in the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(70000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View play = new View(activity);
        View pause = new View(activity);
        LoadingView loading = new LoadingView(activity);
        SeekBar seekBar = new SeekBar(activity);
        TextView position = new TextView(activity);
        TextView duration = new TextView(activity);
        AudioPlayer player = new AudioPlayer(activity, new MediaPlayer());
        player.addEventListener(new PlayerControlBarManager(activity, new Controls(play, pause, new View(activity)),
                loading, new AudioPlayerView(position, duration, seekBar)));

        player.play(new Asset("a1", "/sdcard/song.mp3", ContentType.AUDIO), true);
        // idle() runs only the tasks that are due now, so preparation is still pending: the
        // loading view is shown and the duration label holds the "-" placeholder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("-", duration.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // 70000 ms is shown as minutes and seconds, 01:10, and the play button is hidden while the
        // song plays.
        assertEquals("01:10", duration.getText().toString());
        assertTrue(seekBar.isEnabled());

        // Calls the listener directly, in the order a touch produces: start tracking, then
        // progress changes, then stop tracking.
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(seekBar);
        seekListener.onProgressChanged(seekBar, 65000, true);
        // A user change to 65000 ms shows up in the position label as 01:05 while the drag is
        // still going on.
        assertEquals("01:05", position.getText().toString());
        seekListener.onStopTrackingTouch(seekBar);
        // Ending the drag starts the seek, and the loading view stays visible until the looper
        // runs the seek completion.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The player keeps its MediaPlayer private, so reflection is used to check that it really
        // moved to 65000.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(65000, mediaPlayer.getCurrentPosition());
        assertEquals(View.GONE, loading.getVisibility());
        player.release();
    }

    @Test
    public void aSeekBarWithoutPositionLabelFollowsTheProgress() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(70000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar seekBar = new SeekBar(activity);
        AudioPlayer player = new AudioPlayer(activity, new MediaPlayer());
        // A null position label is passed on purpose, so the manager has to update the seek bar
        // without one.
        player.addEventListener(new PlayerControlBarManager(activity, new Controls(new View(activity), new View(activity), new View(activity)),
                new LoadingView(activity), new AudioPlayerView(null, new TextView(activity), seekBar)));
        player.play(new Asset("a1", "/sdcard/song.mp3", ContentType.AUDIO), true);
        // Two seconds of looper time let playback advance. await then waits until the seek bar's
        // progress has moved past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestServer.await(() -> seekBar.getProgress() > 0);
        player.release();
    }
}
