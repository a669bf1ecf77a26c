/* Replacement for the image cropper library's CropImageView (android-image-cropper), written for
 * this app: only its guideline setting, which the crop screen here (CropImageActivity) has no use
 * for, for it crops at once without showing the image. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF
    }
}
