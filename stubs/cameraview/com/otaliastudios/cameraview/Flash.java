/* Stand-in for the camera library's Flash (cameraview 1.x API), written for this app: the flash mode. */
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, TORCH
}
