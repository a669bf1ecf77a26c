/* Stand-in for the camera library's Size (cameraview 1.x API), written for this app: a picture size
 * in pixels. */
package com.otaliastudios.cameraview;

public class Size {
    final int width;
    final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
