/*
 * Drives ExoPlayerControl against a local TestServer. Each test serves a playlist or manifest,
 * builds a fresh ExoPlayer and control through prepare, and waits with await for a playback state
 * or a number of server requests while the main looper runs. typeExo 2 is used with HLS playlists
 * and 0 with DASH manifests, and errors from prepare arrive as strings on the errors queue.
 * Private fields of the control and its renderers are read by reflection to check which renderer,
 * surface and clock offset were chosen.
 */
package es.selteria.projects.mods.playercore.audioplayer.exoplayer;

import static es.selteria.projects.mods.playercore.audioplayer.TestServer.await;
import static es.selteria.projects.mods.playercore.audioplayer.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.Format;

import es.selteria.projects.mods.playercore.audioplayer.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControlTest {

    private TestServer server;
    private ExoPlayer exoPlayer;
    private ExoPlayerControl control;
    private final BlockingQueue<String> errors = TestServer.queue();

    /**
     * A new server for each test gives a fresh port and an empty request log, so request counts
     * start at 0.
     */
    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void prepare(String url, int typeExo) {
        // Two renderers, with 1000 and 5000 ms as the minimum buffer and rebuffer times
        // ExoPlayer.Factory takes.
        exoPlayer = ExoPlayer.Factory.newInstance(2, 1000, 5000);
        control = new ExoPlayerControl(RuntimeEnvironment.getApplication(), exoPlayer);
        // A main-looper handler makes the callbacks run when tests idle the looper; errors::add
        // collects the OnPrepareError messages.
        control.prepare(url, ExoPlayerControl.VIDEO, typeExo, new Handler(Looper.getMainLooper()), errors::add);
    }

    @Test
    public void masterPlaylistsWithAndWithoutAudioRenditionReachReady() throws Exception {
        // One variant that refers to the audio group "aac"; the first playlist declares that group
        // with an EXT-X-MEDIA rendition and the second leaves it undeclared, and both must still
        // reach STATE_READY.
        String variant = "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aac\"\nlow.m3u8\n";
        String[] playlists = {"#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",NAME=\"es\",URI=\"es.m3u8\"\n" + variant,
                "#EXTM3U\n" + variant};
        for (int i = 0; i < playlists.length; i++) {
            prepare(server.serve("/master" + i + ".m3u8", "application/x-mpegURL", playlists[i]), 2);
            await(() -> exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
            // With only a master playlist loaded, the duration is expected to be 0.
            assertEquals(0, control.getDuration());
        }
        // Only served paths are recorded, so this counts one fetch of each master playlist.
        assertEquals(2, server.requests.size());
        // The user agent carries the app's name and version strings.
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith("/PlayerCore 1.0 Android"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void playlistWithoutExtm3uReachesOnPrepareError() throws Exception {
        // The body lacks the #EXTM3U header, so the IOException must reach the error listener and
        // the player must stay in STATE_IDLE.
        prepare(server.serve("/bad.m3u8", "application/x-mpegURL", "<html>not a playlist</html>"), 2);
        assertTrue(next(errors).contains("IOException"));
        assertEquals(ExoPlayer.STATE_IDLE, exoPlayer.getPlaybackState());
    }

    @Test
    public void protectedDashReportsTheDrmInsteadOfPreparing() throws Exception {
        // A static manifest whose only video adaptation set declares ContentProtection; the
        // expected error names UnsupportedDrmException, and preparation never leaves STATE_IDLE.
        prepare(server.serve("/drm.mpd", "application/dash+xml", "<MPD type=\"static\"><Period>"
                + "<AdaptationSet contentType=\"video\"><ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\"/>"
                + "</AdaptationSet></Period></MPD>"), 0);
        assertTrue(next(errors).contains("UnsupportedDrmException"));
        assertEquals(ExoPlayer.STATE_IDLE, exoPlayer.getPlaybackState());
    }

    @Test
    public void liveDashResolvesTheDirectClockAndGoesOnWithoutAnother() throws Exception {
        // Both manifests are dynamic and must reach READY; only the direct scheme takes its time
        // from the value attribute, so only that one is expected to leave a large positive
        // elapsedRealtimeOffset.
        String[] schemes = {"urn:mpeg:dash:utc:direct:2012", "urn:mpeg:dash:utc:http-iso:2014"};
        for (String scheme : schemes) {
            prepare(server.serve("/" + scheme + ".mpd", "application/dash+xml", "<MPD type=\"dynamic\"><UTCTiming schemeIdUri=\""
                    + scheme + "\" value=\"2026-12-17T10:00:00\"/><Period><AdaptationSet contentType=\"audio\"/></Period></MPD>"), 0);
            await(() -> exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
            long offset = ReflectionHelpers.getField(control, "elapsedRealtimeOffset");
            // The scheme is the failure message, so a failing run names the scheme that broke.
            assertEquals(scheme, scheme.contains("direct"), offset > 1700000000000L);
        }
    }

    @Test
    public void anAudioPrepareAndAudioFormatsLeaveTheVideoSurfaceAndSizeAlone() throws Exception {
        String url = server.serve("/media.m3u8", "application/x-mpegURL", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n");
        prepare(url, 2);
        await(() -> exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
        // Preparing the same url again as AUDIO must replace mTrackRenderer with an audio
        // renderer.
        control.prepare(url, ExoPlayerControl.AUDIO, 2, new Handler(Looper.getMainLooper()), errors::add);
        await(() -> ReflectionHelpers.getField(control, "mTrackRenderer") instanceof MediaCodecAudioTrackRenderer);
        Surface surface = new Surface(new SurfaceTexture(0));
        // Every call on the proxy returns the surface, which covers getSurface; it is handed over
        // while the audio renderer is active, and the later VIDEO prepare must still give that
        // surface to the video renderer.
        control.onPreparing(null, (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> surface), null);
        control.prepare(url, ExoPlayerControl.VIDEO, 2, new Handler(Looper.getMainLooper()), errors::add);
        await(() -> ReflectionHelpers.getField(control, "mTrackRenderer") instanceof MediaCodecVideoTrackRenderer);
        // Runs pending main-looper work before the renderer's surface field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(surface, ReflectionHelpers.getField(ReflectionHelpers.getField(control, "mTrackRenderer"), "surface"));

        // A 1280x720 video format sets the size, and the audio load that follows with -1
        // dimensions must not overwrite it.
        control.onDownstreamFormatChanged(ExoPlayerControl.VIDEO, new Format(1280, 720), 0, 0);
        control.onLoadStarted(ExoPlayerControl.AUDIO, 0, 0, 0, new Format(-1, -1), 0, 0);
        assertEquals(1280, control.getVideoWidth());
        assertEquals(720, control.getVideoHeight());
    }

    @Test
    public void anAudioCapabilityChangeReloadsTheLatestSourceOnce() throws Exception {
        prepare(server.serve("/first.m3u8", "application/x-mpegURL", "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n"), 2);
        await(() -> exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
        control.prepare(server.serve("/second.mpd", "application/dash+xml", "<MPD><Period><AdaptationSet contentType=\"video\"/></Period></MPD>"),
                ExoPlayerControl.VIDEO, 0, new Handler(Looper.getMainLooper()), errors::add);
        await(() -> server.requests.size() == 2);
        // After two prepares the latest source is /second.mpd; the HDMI audio plug broadcast must
        // reload that source once and must not reload /first.m3u8.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        await(() -> server.requests.size() >= 3);
        // Waits a little longer and idles again, so that an extra reload would show up as a fourth
        // request before the list is compared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Searching from index 4 skips the space after GET, so each entry is cut before the user
        // agent.
        assertEquals("[GET /first.m3u8, GET /second.mpd, GET /second.mpd]", server.requests.stream()
                .map(r -> r.substring(0, r.indexOf(' ', 4))).toList().toString());
    }

    @Test
    public void seekIsClampedToThePlaylistDurationAndTracksAreKeptPerRenderer() throws Exception {
        // Segments of 10.0 and 5.5 seconds add up to the 15500 ms expected below.
        prepare(server.serve("/media.m3u8", "application/x-mpegURL",
                "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:5.5,\nb.ts\n#EXT-X-ENDLIST\n"), 2);
        await(() -> exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(15500, control.getDuration());
        // Seeks past the end and below zero must be clamped to 15500 and 0.
        control.seekTo(90000);
        assertEquals(15500, control.getCurrentPosition());
        control.seekTo(-500);
        assertEquals(0, control.getCurrentPosition());

        // Selections are kept per renderer: choosing track 1 for AUDIO leaves VIDEO at 0.
        control.setSelectedTrack(ExoPlayerControl.AUDIO, 1);
        assertEquals(1, control.getSelectedTrack(ExoPlayerControl.AUDIO));
        assertEquals(0, control.getSelectedTrack(ExoPlayerControl.VIDEO));
        // Two renderers: the text track is out of bounds, which is logged, not thrown.
        control.setSelectedTrack(ExoPlayerControl.TYPE_TEXT, ExoPlayerControl.TRACK_DISABLED);
    }
}
