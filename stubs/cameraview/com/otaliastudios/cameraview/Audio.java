/* Stand-in for the camera library's Audio (cameraview 1.x API), written for this app: whether a clip records the microphone. */
package com.otaliastudios.cameraview;

public enum Audio {
    ON, OFF
}
