/*
 * Stand-in for the transcoder library's MediaFileInfo (org.m4m), written for this app: reads an MP4
 * file's duration, rotation and track formats with isoparser.
 */
package org.m4m;

import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;

import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;

import java.io.IOException;

/**
 * setUri resets, then parses the file with isoparser to get the longest track duration, the first
 * video and audio formats, and the video track's rotation.
 */
public class MediaFileInfo {
    private long durationInMicroSec;
    private int rotation;
    private AudioFormat audioFormat;
    private VideoFormat videoFormat;

    /**
     * The factory is ignored here, and a file that isoparser cannot read as MP4 fails with
     * IOException.
     */
    public MediaFileInfo(AndroidMediaObjectFactory factory) {
    }

    public void setUri(Uri uri) throws IOException {
        durationInMicroSec = 0;
        rotation = 0;
        audioFormat = null;
        videoFormat = null;
        FileDataSourceImpl source = new FileDataSourceImpl(uri.path);
        try {
            for (Track track : MovieCreator.build(source).getTracks()) {
                long timescale = track.getTrackMetaData().getTimescale();
                long micros = track.getDuration() * 1000000 / timescale;
                durationInMicroSec = Math.max(durationInMicroSec, micros);
                long bytes = 0;
                for (Sample sample : track.getSamples()) bytes += sample.getSize();
                long bitsPerSecond = micros > 0 ? bytes * 8 * 1000000 / micros : 0;
                AbstractSampleEntry entry = track.getSampleDescriptionBox().getSampleEntry();
                if (videoFormat == null && entry instanceof VisualSampleEntry) {
                    VisualSampleEntry visual = (VisualSampleEntry) entry;
                    VideoFormatAndroid format = new VideoFormatAndroid(mimeType(entry.getType()), visual.getWidth(), visual.getHeight());
                    format.setVideoBitRateInKBytes((int) (bitsPerSecond / 1024));
                    // Frame rate is samples per second, rounded: 300 samples over 10,000,000 µs
                    // give 30.
                    format.setVideoFrameRate(micros > 0 ? Math.round(track.getSamples().size() * 1000000f / micros) : 0);
                    long[] sync = track.getSyncSamples();
                    format.setVideoIFrameInterval(sync != null && sync.length > 0 ? (int) (micros / 1000000 / sync.length) : 0);
                    videoFormat = format;
                    Matrix matrix = track.getTrackMetaData().getMatrix();
                    rotation = Matrix.ROTATE_90.equals(matrix) ? 90 : Matrix.ROTATE_180.equals(matrix) ? 180
                            : Matrix.ROTATE_270.equals(matrix) ? 270 : 0;
                } else if (audioFormat == null && entry instanceof AudioSampleEntry) {
                    AudioSampleEntry audio = (AudioSampleEntry) entry;
                    AudioFormatAndroid format = new AudioFormatAndroid(mimeType(entry.getType()), (int) audio.getSampleRate(), audio.getChannelCount());
                    format.setAudioBitrateInBytes((int) bitsPerSecond);
                    audioFormat = format;
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("not a readable MP4: " + uri.path, e);
        } finally {
            source.close();
        }
    }

    private static String mimeType(String sampleEntryType) {
        switch (sampleEntryType) {
            case "avc1": case "avc3": return "video/avc";
            case "hvc1": case "hev1": return "video/hevc";
            case "mp4v": return "video/mp4v-es";
            case "mp4a": return "audio/mp4a-latm";
            default: return sampleEntryType;
        }
    }

    public long getDurationInMicroSec() {
        return durationInMicroSec;
    }

    public int getRotation() {
        return rotation;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }
}
