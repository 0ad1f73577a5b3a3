/*
 * Exercises AudioPlayer with a Robolectric MediaPlayer and, for an HLS url, with ExoPlayer. SONG
 * is registered with ShadowMediaPlayer as a 10000 ms clip that prepares after 100 ms, so the tests
 * advance the main looper with idleFor and read the RecordingListener queues in order. Each test
 * starts from one AudioPlayer with the listener attached and releases it afterwards; the
 * MediaPlayer, the progress thread and the ExoPlayer are read from private fields by reflection.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import static es.selteria.projects.mods.playercore.audioplayer.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayer;

import es.selteria.projects.mods.playercore.audioplayer.RecordingListener;
import es.selteria.projects.mods.playercore.audioplayer.TestServer;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Never read from disk: ShadowMediaPlayer serves it from the MediaInfo registered in setUp.
     */
    private static final String SONG = "/sdcard/song.mp3";

    private final AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication(), new MediaPlayer());
    private final RecordingListener listener = new RecordingListener();
    private ShadowMediaPlayer.MediaInfo song;

    @Before
    public void setUp() {
        // 10000 ms long and ready 100 ms after prepare starts, which gives the 10000 in the begins
        // events.
        song = new ShadowMediaPlayer.MediaInfo(10000, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), song);
        player.addEventListener(listener);
    }

    @After
    public void tearDown() {
        player.release();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ShadowMediaPlayer shadowMediaPlayer() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
    }

    @Test
    public void playsAnAssetThroughMediaPlayer() throws Exception {
        player.play(new Asset("a1", SONG, ContentType.AUDIO), true);
        assertEquals("preparing a1", next(listener.events));
        // Advancing past the 100 ms preparation delay lets onPlayBegins fire with the 10000 ms
        // duration.
        idleFor(100);
        assertEquals("begins a1 10000", next(listener.events));
        idleFor(2000);
        // After two seconds of playback, the first position on forwards must be at least 2000.
        assertTrue(Integer.parseInt(next(listener.forwards)) >= 2000);

        // setVolume restores full volume and mute sets 0, each on both channels through
        // MediaPlayerControl.setVolume.
        player.setVolume();
        assertEquals(1f, shadowMediaPlayer().getRightVolume(), 0);
        player.mute();
        assertEquals(0f, shadowMediaPlayer().getLeftVolume(), 0);

        player.pause();
        assertEquals("pause a1", next(listener.events));
        // Playing the same asset with autoplay false while paused must resume instead of preparing
        // again.
        player.play(new Asset("a1", SONG, ContentType.AUDIO), false);
        assertEquals("resume a1", next(listener.events));
        player.seekTo(9000);
        // Idles the looper so the seek takes effect before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9000, player.getCurrentPosition());
        // One more second from 9000 ms reaches the end of the 10000 ms clip, so completion fires
        // and the player counts as paused.
        idleFor(1000);
        assertEquals("completion a1", next(listener.events));
        assertTrue(player.isPaused());

        player.release();
        // release reports another completion with a null asset, which RecordingListener writes as
        // "null".
        assertEquals("completion null", next(listener.events));
    }

    @Test
    public void aNewAssetReleasesTheOldPlayerStopsItsProgressAndStartsAtItsPosition() throws Exception {
        player.play(new Asset("a1", SONG, ContentType.AUDIO), true);
        // 1100 ms lets at least one forward report arrive; it is taken so the progress thread is
        // known to have run.
        idleFor(1100);
        next(listener.forwards);
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        Thread progress = ReflectionHelpers.getField(player, "thread");
        player.pause();
        // A new asset id with a start position of 4000: the old MediaPlayer must reach END, its
        // progress thread must stop, and the new one must play from 4000.
        player.play(new Asset("a2", SONG, ContentType.AUDIO), 4000);
        idleFor(100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Waits up to 2000 ms for the old progress thread to end before checking that it is no
        // longer alive.
        progress.join(2000);
        assertFalse(progress.isAlive());
        assertTrue(player.isPlaying());
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void headRequestFailureReachesOnError() throws Exception {
        TestServer down = new TestServer();
        String url = down.serve("/down.mp3", "audio/mpeg", "");
        // The url points to a stopped server, so the request is refused and the ConnectException
        // text must reach onError with the asset id.
        down.stop();
        player.play(new Asset("d1", url, ContentType.AUDIO), true);
        assertTrue(next(listener.events).startsWith("error d1 java.net.ConnectException"));
    }

    @Test
    public void withoutAutoPlayPausesRightAfterPlayBegins() throws Exception {
        // With autoplay false the player still prepares and reports begins, then pauses at once.
        player.play(new Asset("a1", SONG, ContentType.AUDIO), false);
        idleFor(100);
        assertEquals("preparing a1", next(listener.events));
        assertEquals("begins a1 10000", next(listener.events));
        assertEquals("pause a1", next(listener.events));
        assertTrue(player.isPaused());
    }

    @Test
    public void mediaPlayerErrorDuringPlaybackReachesOnError() throws Exception {
        // Schedules MEDIA_ERROR_UNKNOWN with the extra MEDIA_ERROR_IO one second into playback;
        // the expected message carries their codes, 1 and -1004.
        song.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        player.play(new Asset("a1", SONG, ContentType.AUDIO), true);
        idleFor(100);
        assertEquals("preparing a1", next(listener.events));
        assertEquals("begins a1 10000", next(listener.events));
        idleFor(1000);
        assertEquals("error a1 MediaPlayer: error(1, -1004)", next(listener.events));
    }

    @Test
    public void hlsOverHttpPlaysThroughExoPlayerControl() throws Exception {
        TestServer server = new TestServer();
        // Two 10 s segments give the 20000 ms duration; this http playlist must be played through
        // ExoPlayerControl instead of MediaPlayer.
        String url = server.serve("/radio.m3u8", "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXTINF:10,\na.ts\n#EXTINF:10,\nb.ts\n#EXT-X-ENDLIST\n");
        player.play(new Asset("r1", url, ContentType.AUDIO), true);
        assertEquals("preparing r1", next(listener.events));
        assertEquals("begins r1 20000", next(listener.events));
        assertTrue(player.isPlaying());
        // The GET of the playlist must be the second recorded request, after one earlier request
        // to the same path.
        assertEquals("GET /radio.m3u8", server.requests.get(1).substring(0, 15));

        // On the ExoPlayer path the volume lands in the audio renderer's volume field once the
        // looper runs: 0 after mute and 1 after setVolume.
        Object audioRenderer = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "exoPlayerControl"), "mAudioRenderer");
        player.mute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, (float) ReflectionHelpers.getField(audioRenderer, "volume"), 0);
        player.setVolume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, (float) ReflectionHelpers.getField(audioRenderer, "volume"), 0);
        ExoPlayer exoPlayer = ReflectionHelpers.getField(player, "mExoPlayer");
        assertEquals(ExoPlayer.STATE_READY, exoPlayer.getPlaybackState());
        server.stop();
    }
}
