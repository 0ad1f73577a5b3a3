// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl {

    public DefaultLoadControl(DefaultAllocator allocator) {
    }
}
