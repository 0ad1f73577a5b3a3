// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
