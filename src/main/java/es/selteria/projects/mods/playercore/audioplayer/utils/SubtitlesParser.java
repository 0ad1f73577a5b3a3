/*
 * Downloads a WebVTT file with OkHttp and turns it into Subtitle cues. The request is enqueued, so
 * the download and the parse run on OkHttp's callback thread, and deliver then posts the list to
 * the activity's UI thread together with the original url. A network failure or a response that is
 * not successful produces an empty list instead of an error.
 */
package es.selteria.projects.mods.playercore.audioplayer.utils;

import android.app.Activity;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.selteria.projects.mods.playercore.audioplayer.utils.listeners.SubtitleListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a WebVTT file off the UI thread and hands its cues to the listener on the UI thread. A
 * file that can't be read hands an empty list.
 */
public class SubtitlesParser {

    /**
     * Matches a timing line such as "00:01.000 --> 01:02:03.500": hours are optional, minutes and
     * seconds have two digits and milliseconds three, and groups 1 and 2 are the start and end;
     * find lets cue settings follow the end time.
     */
    private static final Pattern CUE_TIMING = Pattern.compile(
            "((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})\\s+-->\\s+((?:\\d+:)?\\d{2}:\\d{2}\\.\\d{3})");

    public static void subtitlesParser(final Activity activity, final String url, final SubtitleListener listener) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(activity, url, listener, new ArrayList<Subtitle>());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the success check, so it is consumed even for an error
                // response.
                String body = response.body().string();
                deliver(activity, url, listener, response.isSuccessful() ? parse(body) : new ArrayList<Subtitle>());
            }
        });
    }

    private static void deliver(Activity activity, final String url, final SubtitleListener listener, final List<Subtitle> subtitles) {
        // The listener may touch views, so it is run on the UI thread; the runnable captures the
        // finished list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setSubtitle(subtitles, url);
            }
        });
    }

    /**
     * Blocks are separated by blank lines; only a block with a timing line is a cue, and the
     * lines after its timing are its text.
     */
    static List<Subtitle> parse(String vtt) {
        List<Subtitle> subtitles = new ArrayList<>();
        // Carriage returns are removed first so CRLF files split the same way; a line of only
        // whitespace also separates blocks, and the header block has no timing line, so it yields
        // nothing.
        for (String block : vtt.replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher matcher = CUE_TIMING.matcher(lines[i]);
                if (matcher.find()) {
                    StringBuilder text = new StringBuilder();
                    // Joins every line after the timing with newlines; a cue with no text lines
                    // gets an empty string.
                    for (int j = i + 1; j < lines.length; j++) {
                        text.append(j > i + 1 ? "\n" : "").append(lines[j]);
                    }
                    subtitles.add(new Subtitle(toMillis(matcher.group(1)), toMillis(matcher.group(2)), text.toString()));
                    // Only the first timing line in a block counts, because later lines are
                    // already taken as text.
                    break;
                }
            }
        }
        return subtitles;
    }

    private static long toMillis(String time) {
        String[] parts = time.split(":");
        // The last part holds seconds with a fraction, so "03.500" gives 3500; each earlier part
        // is multiplied by a factor that starts at 60000 and grows sixtyfold, so "01:02:03.500"
        // gives 3500 + 2*60000 + 1*3600000 = 3723500.
        long millis = Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
        for (int i = parts.length - 2, factor = 60000; i >= 0; i--, factor *= 60) {
            millis += Long.parseLong(parts[i]) * factor;
        }
        return millis;
    }
}
