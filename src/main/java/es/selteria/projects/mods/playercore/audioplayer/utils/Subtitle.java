package es.selteria.projects.mods.playercore.audioplayer.utils;

/**
 * One cue: its start and end in milliseconds, and its text.
 */
public class Subtitle {

    private final long start;
    private final long end;
    private final String text;

    public Subtitle(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
