/*
 * Stand-in for ExoPlayer 2.8's cache writer, written for this app (the renderer that replaces the
 * video player caches no media).
 */
package com.google.android.exoplayer2.upstream.cache;

public final class CacheDataSink {
    public CacheDataSink(SimpleCache cache, long maxCacheFileSize) {
    }
}
