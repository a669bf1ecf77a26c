/* Stand-in for the transcoder library's Resolution (org.m4m), written for this app: a frame size. */
package org.m4m.domain;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
