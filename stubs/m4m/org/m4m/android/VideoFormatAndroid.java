/* Stand-in for the transcoder library's VideoFormatAndroid (org.m4m), written for this app. */
package org.m4m.android;

import org.m4m.VideoFormat;
import org.m4m.domain.Resolution;

/**
 * Fills the base fields; codec copies the MIME type.
 */
public class VideoFormatAndroid extends VideoFormat {
    public VideoFormatAndroid(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.codec = mimeType;
        this.frameSize = new Resolution(width, height);
    }

    public void setVideoBitRateInKBytes(int bitRate) {
        bitRateInKBytes = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoIFrameInterval(int interval) {
        iFrameInterval = interval;
    }
}
