// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * The encodings and channel count that the HDMI audio plug broadcast announces.
 */
public final class AudioCapabilities {

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    AudioCapabilities(Intent intent) {
        boolean plugged = intent != null && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1;
        int[] encodings = plugged ? intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS) : null;
        supportedEncodings = encodings != null ? encodings : new int[]{AudioFormat.ENCODING_PCM_16BIT};
        maxChannelCount = plugged ? intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2) : 2;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities(context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }
}
