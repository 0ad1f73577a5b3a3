/*
 * Drives VideoPlayer through Robolectric's shadow MediaPlayer and a local TestServer, reading what
 * a RecordingListener records as strings such as "preparing id" and "begins id durationMs". Each
 * test plays assets through play(), which checks the preparing event, advances the main looper 100
 * ms so the shadow can finish preparing, and returns the next event. addVideo registers media with
 * the shadow so that MediaPlayer can prepare a local path or a served URL, and
 * VideoControlBarManagerTest reuses it. setUp attaches the listener before any play call, and
 * tearDown releases the player before stopping the server.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import static es.selteria.projects.mods.playercore.audioplayer.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import es.selteria.projects.mods.playercore.audioplayer.RecordingListener;
import es.selteria.projects.mods.playercore.audioplayer.TestServer;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.model.PlaybackSettings;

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
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * An HLS media playlist of two 10 s segments, so a renderer that reads it reports 20000 ms, as
     * the hls and extra cases expect.
     */
    static final String PLAYLIST = "#EXTM3U\n#EXTINF:10,\na.ts\n#EXTINF:10,\nb.ts\n#EXT-X-ENDLIST\n";

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * player and listener.
     */
    private final VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(), new MediaPlayer());
    private final RecordingListener listener = new RecordingListener();
    private TestServer server;

    /**
     * Registers a video of 7 s; every MediaPlayer made from now on has the given video size.
     */
    public static void addVideo(String url, int width, int height) {
        // The shadow reports a duration of 7000 ms and waits 100 ms before the preparation
        // completes; play() covers that wait by idling the looper 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(7000, 100));
        // The create listener is static and replaces any earlier one, so the last addVideo call
        // sets the picture size for every MediaPlayer created after it, whatever its URL.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", width);
            ReflectionHelpers.setField(shadow, "videoHeight", height);
        });
    }

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        player.addEventListener(listener);
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    private String play(String id, String url) throws InterruptedException {
        player.play(new Asset(id, url, ContentType.VIDEO), true);
        assertEquals("preparing " + id, next(listener.events));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return next(listener.events);
    }

    @Test
    public void localVideoBeginsAndOneWithoutPictureIsStopped() throws Exception {
        addVideo("/sdcard/clip.mp4", 640, 480);
        assertEquals("begins v1 7000", play("v1", "/sdcard/clip.mp4"));
        // Read before the second asset starts, so the test can check later that this first
        // MediaPlayer reached END.
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        // The progress thread of the first asset is expected to end once the next asset replaces
        // it.
        Thread progress = ReflectionHelpers.getField(player, "thread");
        player.pause();
        assertEquals("pause v1", next(listener.events));

        addVideo("/sdcard/sound.mp4", 0, 0);
        player.play(new Asset("v2", "/sdcard/sound.mp4", ContentType.VIDEO), true);
        assertEquals("preparing v2", next(listener.events));
        // The test expects a video reporting a 0x0 picture to be stopped after preparing, with no
        // begins event and with the paused flag cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mediaPlayer).getState());
        assertTrue(listener.events.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(player.isPaused());
        // Waits at most 2 s for the old progress thread before asserting that it has ended.
        progress.join(2000);
        assertFalse(progress.isAlive());
    }

    @Test
    public void httpContentTypePicksTheRenderersAndABadPlaylistFallsBackToMediaPlayer() throws Exception {
        // The content type from the server picks the HLS path, and the duration of 20000 comes
        // from the two playlist segments.
        assertEquals("begins hls 20000", play("hls", server.serve("/hls", "application/x-mpegURL", PLAYLIST)));
        assertEquals("begins dash 0", play("dash", server.serve("/dash", "application/dash+xml",
                "<MPD><Period><AdaptationSet mimeType=\"video/mp4\"/></Period></MPD>")));
        assertEquals("begins mp4 0", play("mp4", server.serve("/mp4", "video/mp4", "")));
        assertEquals("begins none 0", play("none", server.serve("/none", null, "")));
        // Registers text/x-hls as an extra content type that is handled like HLS, as the 20000
        // duration of the next case shows.
        player.setOptions(new PlaybackSettings(Collections.singletonList("text/x-hls"), null));
        assertEquals("begins extra 20000", play("extra", server.serve("/extra", "text/x-hls", PLAYLIST)));
        // Keeps only the method and path of each GET, for example "GET /hls HTTP/1.1" becomes "GET
        // /hls". The list shows that only the hls, dash and extra manifests are fetched, not the
        // mp4 or untyped assets.
        assertEquals("[GET /hls, GET /dash, GET /extra]", server.requests.stream()
                .filter(r -> r.startsWith("GET")).map(r -> r.substring(0, r.indexOf(' ', 4))).toList().toString());

        // A body that does not parse as a playlist; addVideo registers the URL so that MediaPlayer
        // can prepare it instead.
        String bad = server.serve("/bad", "application/x-mpegURL", "not a playlist");
        addVideo(bad, 640, 480);
        player.play(new Asset("bad", bad, ContentType.VIDEO), true);
        assertEquals("preparing bad", next(listener.events));
        // The second preparing event marks the fallback to MediaPlayer, after which the duration
        // is the shadow's 7000.
        assertEquals("preparing bad", next(listener.events));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("begins bad 7000", next(listener.events));
    }

    @Test
    public void headRequestFailureReachesOnError() throws Exception {
        String url = server.serve("/down", "video/mp4", "");
        // With the server stopped, the request for the content type cannot connect. The exception
        // is expected to be the first thing the listener receives, as an error event.
        server.stop();
        player.play(new Asset("d1", url, ContentType.VIDEO), true);
        assertTrue(next(listener.events).startsWith("error d1 java.net.ConnectException"));
    }

    @Test
    public void forcedMediaPlayerPlaysAnHttpAsset() throws Exception {
        String url = server.serve("/forced", "application/x-mpegURL", PLAYLIST);
        addVideo(url, 640, 480);
        // Forcing MediaPlayer means the server receives no request at all, and the duration comes
        // from the shadow.
        player.setOptions(new PlaybackSettings(true));
        assertEquals("begins f1 7000", play("f1", url));
        assertTrue(server.requests.isEmpty());
    }
}
