/* Stand-in for the transcoder library's AudioFormatAndroid (org.m4m), written for this app. */
package org.m4m.android;

import org.m4m.AudioFormat;

/**
 * Fills the base fields; codec copies the MIME type.
 */
public class AudioFormatAndroid extends AudioFormat {
    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.codec = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public void setAudioBitrateInBytes(int bitrate) {
        bitrateInBytes = bitrate;
    }

    public void setAudioProfile(int profile) {
        this.profile = profile;
    }
}
