/* Stand-in for the camera library's CameraOptions (cameraview 1.x API), written for this app: what
 * the opened camera supports, handed to CameraListener.onCameraOpened. The app reads none of it. */
package com.otaliastudios.cameraview;

public class CameraOptions {
}
