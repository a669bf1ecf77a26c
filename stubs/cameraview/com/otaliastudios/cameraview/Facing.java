/* Stand-in for the camera library's Facing (cameraview 1.x API), written for this app: which camera the view shows. */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
