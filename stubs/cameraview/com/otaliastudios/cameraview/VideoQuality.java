/* Stand-in for the camera library's VideoQuality (cameraview 1.x API), written for this app: the size a clip is recorded at. */
package com.otaliastudios.cameraview;

public enum VideoQuality {
    LOWEST, MAX_480P
}
