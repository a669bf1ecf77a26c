/* Stand-in for the camera library's CameraListener (cameraview 1.x API), written for this app: the
 * camera's events, delivered on the main thread. */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
