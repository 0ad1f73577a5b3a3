/*
 * Declares one callback that receives an error message as text.
 */
package es.selteria.projects.mods.playercore.audioplayer.player.listeners;

public interface OnPrepareError {

    void error(String msg);
}
