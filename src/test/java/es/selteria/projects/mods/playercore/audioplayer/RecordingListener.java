/*
 * Test PlayerEventListener that turns each callback into a string on a blocking queue, so tests
 * can wait for it with TestServer.next while the main looper runs. add writes the event name, the
 * asset id (the word null when there is no asset) and an optional value. Resume and pause drop
 * their positions to keep the lines stable, and onForward writes only the position, to a separate
 * queue, so periodic progress does not interleave with the other events.
 */
package es.selteria.projects.mods.playercore.audioplayer;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControl;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerEventListener;

import java.util.concurrent.BlockingQueue;

/**
 * Records each player event as a line such as "begins a1 10000"; positions go to forwards.
 */
public class RecordingListener implements PlayerEventListener {

    public final BlockingQueue<String> events = TestServer.queue();
    public final BlockingQueue<String> forwards = TestServer.queue();

    private void add(String event, Asset asset, Object value) {
        events.add(event + " " + (asset == null ? null : asset.getId()) + (value == null ? "" : " " + value));
    }

    @Override
    public void onPreparing(Asset asset, PlayerControl playerControl) {
        add("preparing", asset, null);
    }

    @Override
    public void onPlayBegins(Asset asset, int duration) {
        add("begins", asset, duration);
    }

    @Override
    public void onResume(Asset asset, int currentPosition) {
        add("resume", asset, null);
    }

    @Override
    public void onPause(Asset asset, int currentPosition) {
        add("pause", asset, null);
    }

    @Override
    public void onForward(Asset asset, int currentPosition) {
        forwards.add(String.valueOf(currentPosition));
    }

    @Override
    public void onError(Asset asset, String msg) {
        add("error", asset, msg);
    }

    @Override
    public void onCompletion(Asset asset) {
        add("completion", asset, null);
    }

    @Override
    public void onConfigurationChanged() {
        events.add("configuration");
    }
}
