/* Stand-in for the transcoder library's VideoFormat (org.m4m), written for this app: a video
 * track's format, as read from a file or asked of the output. */
package org.m4m;

import org.m4m.domain.Resolution;

public abstract class VideoFormat {
    protected String mimeType;
    protected String codec;
    protected Resolution frameSize;
    protected int frameRate;
    protected int iFrameInterval;
    protected int bitRateInKBytes;

    public String getMimeType() {
        return mimeType;
    }

    public String getVideoCodec() {
        return codec;
    }

    public Resolution getVideoFrameSize() {
        return frameSize;
    }

    public int getVideoFrameRate() {
        return frameRate;
    }

    public int getVideoIFrameInterval() {
        return iFrameInterval;
    }

    public int getVideoBitRateInKBytes() {
        return bitRateInKBytes;
    }
}
