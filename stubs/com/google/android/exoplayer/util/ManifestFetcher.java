// Stand-in for ExoPlayer v1 (r1.5.x), which no registry here serves; it decodes no media (see README).
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a manifest once off the callback looper's thread and reports it on that looper.
 */
public class ManifestFetcher<T> {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String manifestUrl;
    private final UriDataSource uriDataSource;
    private final Parser<T> parser;
    private volatile long manifestLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUrl, UriDataSource uriDataSource, Parser<T> parser) {
        this.manifestUrl = manifestUrl;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    /**
     * Starts a new plain thread on each call, and this stub offers no refresh, whereas ExoPlayer's
     * fetcher can also refresh the manifest repeatedly.
     */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream inputStream = uriDataSource.open(manifestUrl)) {
                    final T manifest = parser.parse(manifestUrl, inputStream);
                    manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public long getManifestLoadCompleteTimestamp() {
        return manifestLoadCompleteTimestamp;
    }
}
