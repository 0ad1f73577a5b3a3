/*
 * Declares one callback with no arguments, named for a double click.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

public interface OnDoubleClick {

    void onDoubleClick();

}
