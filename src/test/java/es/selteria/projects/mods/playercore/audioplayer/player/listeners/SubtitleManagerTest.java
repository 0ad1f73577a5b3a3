/*
 * Serves WebVTT files from TestServer and checks what SubtitleManager reports through
 * OnSubtitleDetect. Every callback is recorded as a string in one queue. load() builds the manager
 * for a URL and calls onPreparing; after that the manager is expected to call enableSubtitles with
 * true when the file has cues and false otherwise. Each onForward call with a position in ms is
 * then expected to report the cue text shown at that time, or null.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

import static es.selteria.projects.mods.playercore.audioplayer.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import es.selteria.projects.mods.playercore.audioplayer.TestServer;
import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.player.MediaPlayerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class SubtitleManagerTest {

    private TestServer server;
    /**
     * One queue holds both kinds of callback, so the tests check their order as well as their
     * content.
     */
    private final BlockingQueue<String> detected = TestServer.queue();
    private final Asset asset = new Asset("v1", "/sdcard/clip.mp4", ContentType.VIDEO);

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SubtitleManager load(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubtitleManager manager = new SubtitleManager(activity, url, new OnSubtitleDetect() {
            @Override
            public void onSubtitleDetect(String subtitle) {
                // String.valueOf turns a null subtitle into the text "null", which marks the
                // positions that fall outside any cue.
                detected.add(String.valueOf(subtitle));
            }

            @Override
            public void enableSubtitles(boolean enable, String subtitle) {
                detected.add(enable + " " + subtitle);
            }
        });
        // Subtitles are fetched from onPreparing, so this call has to come before any onForward.
        manager.onPreparing(asset, new MediaPlayerControl(new MediaPlayer()));
        return manager;
    }

    @Test
    public void reportsTheCueAtEachPosition() throws Exception {
        // The file mixes the forms a parser must handle: a NOTE block, a numbered cue with a
        // two-line text, and a cue with a short timestamp without hours and a setting after the
        // times.
        String url = server.serve("/es.vtt", "text/vtt", "WEBVTT\n\nNOTE a comment\n\n1\n00:00:01.000 --> 00:00:03.500\n"
                + "Hola\nmundo\n\n00:04.000 --> 00:05.000 align:start\nAdiós\n");
        SubtitleManager manager = load(url);
        assertEquals("true " + url, next(detected));
        // The positions fall before the first cue, inside it, on its end, between the cues, inside
        // the second cue, back inside the first, and after the last cue.
        int[] positions = {500, 2000, 3500, 3800, 4500, 1000, 6000};
        for (int position : positions) {
            manager.onForward(asset, position);
        }
        // The expected list has six entries for the seven positions, so one of the calls reports
        // nothing.
        assertEquals("[null, Hola\nmundo, Hola\nmundo, null, Adiós, Hola\nmundo]", detected.toString());
    }

    @Test
    public void turnsSubtitlesOffWithoutCues() throws Exception {
        // A file holding only a NOTE block has no cues, so subtitles are expected to be turned
        // off.
        String empty = server.serve("/empty.vtt", "text/vtt", "WEBVTT\n\nNOTE nothing yet\n");
        load(empty);
        assertEquals("false " + empty, next(detected));
        // A URL for a path the server was never told to serve; failing to load it also turns
        // subtitles off.
        String missing = empty.replace("empty", "missing");
        load(missing);
        assertEquals("false " + missing, next(detected));
        // Neither load is followed by any further callback.
        assertTrue(detected.isEmpty());
    }
}
