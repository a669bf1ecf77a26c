/* Stand-in for the camera library's SessionType (cameraview 1.x API), written for this app: what the camera session captures. */
package com.otaliastudios.cameraview;

public enum SessionType {
    PICTURE, VIDEO
}
