// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Opens the platform's MediaDrm for a scheme; it loads no keys.
 */
public class StreamingDrmSessionManager<T> {

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final MediaDrm mediaDrm;

    private StreamingDrmSessionManager(UUID uuid) throws UnsupportedDrmException {
        if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    /**
     * Every argument is ignored, so no key or provisioning requests are made, whereas ExoPlayer's
     * manager sends them through the callback and reports to the listener.
     */
    public static StreamingDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(Looper playbackLooper,
            Object callback, HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) throws UnsupportedDrmException {
        return new StreamingDrmSessionManager<>(WIDEVINE_UUID);
    }

    public final String getPropertyString(String key) {
        return mediaDrm.getPropertyString(key);
    }
}
