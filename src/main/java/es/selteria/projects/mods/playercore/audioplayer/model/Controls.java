/*
 * Groups the play, pause and stop controls, each held as a CList so that one button or several can
 * be driven together. Each constructor accepts either a bare View or a ready CList per slot, and
 * wraps a bare View in a one-element CList.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import android.view.View;

public class Controls {

    public final CList stop;
    public final CList play;
    public final CList pause;

    public Controls(View play, View pause, View stop) {
        this.play = new CList(play);
        this.pause = new CList(pause);
        this.stop = new CList(stop);
    }

    public Controls(CList play, View pause, View stop) {
        this.play = play;
        this.pause = new CList(pause);
        this.stop = new CList(stop);
    }

    public Controls(View play, CList pause, View stop) {
        this.play = new CList(play);
        this.pause = pause;
        this.stop = new CList(stop);
    }

    public Controls(CList play, CList pause, View stop) {
        this.play = play;
        this.pause = pause;
        this.stop = new CList(stop);
    }

    public Controls(CList play, CList pause, CList stop) {
        this.play = play;
        this.pause = pause;
        this.stop = stop;
    }

    /**
     * Leaves stop null, and it is the only constructor here that does.
     */
    public Controls(CList play, CList pause) {
        this.play = play;
        this.pause = pause;
        this.stop = null;
    }
}
