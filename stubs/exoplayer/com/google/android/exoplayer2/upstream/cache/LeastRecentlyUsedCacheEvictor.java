/*
 * Stand-in for ExoPlayer 2.8's cache evictor, written for this app (the renderer that replaces
 * the video player caches no media).
 */
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor {
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
