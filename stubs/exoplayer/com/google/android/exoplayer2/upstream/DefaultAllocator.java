/*
 * Stand-in for ExoPlayer 2.8's buffer allocator, written for this app (the renderer that replaces
 * the video player buffers nothing).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
