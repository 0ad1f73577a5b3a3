/*
 * Checks PlayerModule's factory wiring under Robolectric. build calls the factory classes directly
 * to get the AJCPlayer for a content type, and the tests check which concrete player is chosen and
 * how event listeners are stored and removed.
 */
package es.selteria.projects.mods.playercore.audioplayer.di;

import static es.selteria.projects.mods.playercore.audioplayer.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import es.selteria.projects.mods.playercore.audioplayer.RecordingListener;
import es.selteria.projects.mods.playercore.audioplayer.model.ContentType;
import es.selteria.projects.mods.playercore.audioplayer.player.AJCPlayer;
import es.selteria.projects.mods.playercore.audioplayer.player.AudioPlayer;
import es.selteria.projects.mods.playercore.audioplayer.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {

    private static AJCPlayer build(ContentType contentType) {
        PlayerModule module = new PlayerModule(RuntimeEnvironment.getApplication(), contentType);
        // The media player factory is passed in as the provider the player factory needs, so both
        // come from the same module.
        return PlayerModule_ProvideRtvePlayerFactory.create(module,
                PlayerModule_ProvideMediaPlayerFactory.create(module)).get();
    }

    @Test
    public void audioGivesAnAudioPlayerAndVideoAVideoPlayer() {
        assertTrue(build(ContentType.AUDIO) instanceof AudioPlayer);
        assertTrue(build(ContentType.VIDEO) instanceof VideoPlayer);
    }

    @Test
    public void eachPlayerKeepsOneListenerPerClassAndRemovesByClass() throws Exception {
        for (ContentType contentType : ContentType.values()) {
            AJCPlayer player = build(contentType);
            RecordingListener replaced = new RecordingListener();
            RecordingListener kept = new RecordingListener();
            // The anonymous subclass has a different runtime class, so it is kept next to a
            // RecordingListener and survives removal by RecordingListener.class.
            RecordingListener other = new RecordingListener() {
            };
            player.addEventListener(replaced);
            player.addEventListener(kept);
            player.addEventListener(other);
            // replaced shares its class with kept, which was added after it, so only kept and
            // other receive this event; the final check confirms that replaced never got one.
            player.onViewSizeChanged();
            assertEquals("configuration", next(kept.events));
            assertEquals("configuration", next(other.events));

            // Removal matches the exact class, so the anonymous subclass still receives the next
            // event.
            player.removeEventListener(RecordingListener.class);
            player.onViewSizeChanged();
            assertEquals("configuration", next(other.events));

            player.clearEventListeners();
            player.onViewSizeChanged();
            // Runs anything still posted to the main looper before asserting that no listener got
            // an event after clearing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(replaced.events.isEmpty() && kept.events.isEmpty() && other.events.isEmpty());
        }
    }
}
