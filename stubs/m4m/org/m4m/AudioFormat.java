/* Stand-in for the transcoder library's AudioFormat (org.m4m), written for this app: an audio
 * track's format, as read from a file or asked of the output. */
package org.m4m;

public abstract class AudioFormat {
    protected String mimeType;
    protected String codec;
    protected int sampleRate;
    protected int channelCount;
    protected int bitrateInBytes;
    protected int profile;

    public String getMimeType() {
        return mimeType;
    }

    public String getAudioCodec() {
        return codec;
    }

    public int getAudioSampleRateInHz() {
        return sampleRate;
    }

    public int getAudioChannelCount() {
        return channelCount;
    }

    public int getAudioBitrateInBytes() {
        return bitrateInBytes;
    }

    public int getAudioProfile() {
        return profile;
    }
}
