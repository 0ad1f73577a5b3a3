// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist with #EXT-X-STREAM-INF is a master playlist; any other is a media playlist.
 */
public class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an #EXTM3U playlist: " + connectionUrl);
        }
        boolean master = false;
        List<String> audios = new ArrayList<>();
        double durationSeconds = 0;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    master = true;
                } else if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                    audios.add(line.substring("#EXT-X-MEDIA:".length()));
                } else if (line.startsWith("#EXTINF:")) {
                    durationSeconds += Double.parseDouble(line.substring("#EXTINF:".length()).split(",")[0]);
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
        // Returns a bare HlsPlaylist holding only the summed #EXTINF duration, whereas ExoPlayer's
        // parser returns a media playlist listing its segments, or a master playlist with its
        // variants.
        return master ? new HlsMasterPlaylist(audios) : new HlsPlaylist(Math.round(durationSeconds * 1000));
    }
}
