/*
 * Stand-in for ExoPlayer 2.8's media cache, written for this app (the renderer that replaces the
 * video player caches no media).
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    }
}
