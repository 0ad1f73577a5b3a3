// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.util.ManifestFetcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MPD's type, its UTCTiming element and, for each period, the type of each adaptation
 * set and whether it holds a ContentProtection element.
 */
public class MediaPresentationDescriptionParser implements ManifestFetcher.Parser<MediaPresentationDescription> {

    /**
     * Keeps only the MPD type, the UTCTiming element and each adaptation set's type and protection
     * flag, whereas ExoPlayer's parser also reads representations, segment information and
     * durations.
     */
    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        boolean mpd = false;
        boolean dynamic = false;
        UtcTimingElement utcTiming = null;
        List<Period> periods = new ArrayList<>();
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        int type = AdaptationSet.TYPE_UNKNOWN;
        boolean contentProtection = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("MPD")) {
                        mpd = true;
                        dynamic = "dynamic".equals(parser.getAttributeValue(null, "type"));
                    } else if (name.equals("UTCTiming")) {
                        utcTiming = new UtcTimingElement(parser.getAttributeValue(null, "schemeIdUri"),
                                parser.getAttributeValue(null, "value"));
                    } else if (name.equals("Period")) {
                        adaptationSets = new ArrayList<>();
                    } else if (name.equals("AdaptationSet")) {
                        type = getType(parser.getAttributeValue(null, "contentType"),
                                parser.getAttributeValue(null, "mimeType"));
                        contentProtection = false;
                    } else if (name.equals("ContentProtection")) {
                        contentProtection = true;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (name.equals("AdaptationSet")) {
                        adaptationSets.add(new AdaptationSet(type, contentProtection));
                    } else if (name.equals("Period")) {
                        periods.add(new Period(adaptationSets));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        if (!mpd) {
            throw new IOException("No MPD element in " + connectionUrl);
        }
        return new MediaPresentationDescription(dynamic, utcTiming, periods);
    }

    private static int getType(String contentType, String mimeType) {
        String type = contentType != null ? contentType : mimeType != null ? mimeType.split("/")[0] : "";
        return type.equals("video") ? AdaptationSet.TYPE_VIDEO : type.equals("audio") ? AdaptationSet.TYPE_AUDIO
                : type.equals("text") ? AdaptationSet.TYPE_TEXT : AdaptationSet.TYPE_UNKNOWN;
    }
}
