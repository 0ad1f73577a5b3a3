/*
 * Delivers player events by wrapping each listener callback in a Runnable posted to one Handler,
 * so listeners run on that handler's thread in posting order, after the calling method has
 * returned. AudioPlayer passes a main-looper handler. The listener collection is iterated when the
 * runnable runs, not when it is posted, so listeners added or removed in between are seen. Values
 * read from a PlayerControl are also taken at run time, while the asset, a forward position and an
 * error message are fixed at post time.
 */
package es.selteria.projects.mods.playercore.audioplayer.player;

import android.os.Handler;

import es.selteria.projects.mods.playercore.audioplayer.model.Asset;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerControl;
import es.selteria.projects.mods.playercore.audioplayer.player.listeners.PlayerEventListener;

import java.util.Collection;

public class Notifier {

    private Handler mHandler;

    public Notifier(Handler handler) {
        this.mHandler = handler;
    }

    void notifyPreparing(final Collection<PlayerEventListener> listeners, final Asset asset, final PlayerControl playerControl) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onPreparing(asset, playerControl);
                }
            }
        };
        mHandler.post(r);
    }

    /**
     * The position comes from the control when the runnable runs. If a seek happens between the
     * post and the run, the listeners see the position after the seek.
     */
    void notifyPause(final Collection<PlayerEventListener> listeners, final Asset asset, final PlayerControl playerControl) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onPause(asset, playerControl.getCurrentPosition());
                }
            }
        };
        mHandler.post(r);
    }

    void notifyResume(final Collection<PlayerEventListener> listeners, final Asset asset, final PlayerControl playerControl) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onResume(asset, playerControl.getCurrentPosition());
                }
            }
        };
        mHandler.post(r);
    }

    /**
     * The asset may be null; AudioPlayer.release sends completion after clearing its asset.
     */
    public void notifyCompletion(final Collection<PlayerEventListener> listeners, final Asset asset) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onCompletion(asset);
                }
            }
        };
        mHandler.post(r);
    }

    /**
     * Unlike pause and resume, the position here is the value captured by the progress thread when
     * it posted.
     */
    public void notifyForward(final Collection<PlayerEventListener> listeners, final Asset asset, final int currentPosition) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onForward(asset, currentPosition);
                }
            }
        };
        mHandler.post(r);
    }

    /**
     * The duration is read when the runnable runs, after the engine has become ready.
     */
    public void notifyPlayBegins(final Collection<PlayerEventListener> listeners, final Asset asset, final PlayerControl playerControl) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onPlayBegins(asset, playerControl.getDuration());
                }
            }
        };
        mHandler.post(r);
    }

    public void notifyError(final Collection<PlayerEventListener> listeners, final Asset asset, final String errorMessage) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onError(asset, errorMessage);
                }
            }
        };
        mHandler.post(r);
    }

    /**
     * Forwarded to each listener's onConfigurationChanged.
     */
    public void notifyViewSizeChanged(final Collection<PlayerEventListener> listeners) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onConfigurationChanged();
                }
            }
        };
        mHandler.post(r);
    }
}
