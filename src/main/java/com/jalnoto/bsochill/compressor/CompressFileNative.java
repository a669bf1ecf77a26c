/*
 * Re-encodes a video into an H.264 MP4, with AAC audio when the source has sound, using the m4m
 * MediaComposer. It also computes a frame size scaled so that its longest side stays within a
 * limit. transCode first calls getFileInfo, which reads the source duration, formats and frame
 * size into fields. Through the print helpers, getFileInfo also copies the source frame rate and
 * audio bitrate into the fields later used for the target formats. transCode then builds the
 * target formats and starts the composer. Events arrive on progressListener, whose onMediaDone
 * passes the destination path to the callback.
 */
package com.jalnoto.bsochill.compressor;

import android.util.Log;

import com.jalnoto.bsochill.views.viewInterfaces.CompressorCallback;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import moe.xing.baseutils.Init;

import org.m4m.AudioFormat;
import org.m4m.IProgressListener;
import org.m4m.MediaComposer;
import org.m4m.MediaFileInfo;
import org.m4m.Uri;
import org.m4m.VideoFormat;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.Resolution;

public class CompressFileNative {

    private static final String LOG_TAG = "COMPRESSOR";

    private final String videoMimeType = "video/avc";
    private final String audioMimeType = "audio/mp4a-latm";
    /**
     * Starts at 30 and is replaced by the source frame rate when printVideoInfo can read it;
     * becomes the target frame rate.
     */
    private int mVideoFrameRate = 30;
    private int videoIFrameInterval = 1;
    /**
     * 96 * 1024 = 98304, replaced by the source audio bitrate when printAudioInfo can read it.
     */
    private int mAudioBitRate = 96 * 1024;
    /**
     * A value passed to transCode as bitrate goes to setVideoBitRateInKBytes unchanged, so these
     * presets are read as kilobytes.
     */
    public static final int VIDEO_BITRATE_2000 = 2000;
    public static final int VIDEO_BITRATE_1500 = 1500;
    public static final int VIDEO_BITRATE_1000 = 1000;

    /**
     * This field and those below are filled by getFileInfo; if it fails partway, the rest keep
     * their earlier values, which are null or 0 on a fresh instance.
     */
    private MediaFileInfo mediaFileInfo = null;

    private AudioFormat audioFormat = null;

    private VideoFormat videoFormat = null;

    private long duration = 0;

    private int videoWidthIn = 0;
    private int videoHeightIn = 0;

    /**
     * Written by transCode and read later by onMediaDone, so the callback reports the path from
     * the most recent transCode on this instance.
     */
    private String destinationFile;

    /**
     * Invoked only from onMediaDone; errors, stops and pauses are only logged.
     */
    private CompressorCallback mCallBack;

    public CompressFileNative(CompressorCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Transcodes video file asynchronously. Produces mp4 file on success;
     * failures are only logged. A height or width of 0 keeps the source value.
     */
    public void transCode(Uri source, File dest, int height, int width, int bitrate) {

        // Must run first because it fills the source size, mediaFileInfo, audioFormat,
        // mVideoFrameRate and mAudioBitRate that are used below.
        getFileInfo(source);

        // Each side is replaced on its own, with no aspect correction; for example, height 0 and
        // width 640 on a 1920x1080 source gives 640x1080.
        if (height == 0) {
            height = videoHeightIn;
        }

        if (width == 0) {
            width = videoWidthIn;
        }

        destinationFile = dest.getAbsolutePath();

        AndroidMediaObjectFactory factory = new AndroidMediaObjectFactory(Init.getApplication());

        // Passing progressListener here routes start, progress, done and error events back to this
        // instance.
        final MediaComposer composer = new MediaComposer(factory, progressListener);

        try {

            composer.addSourceFile(source);

            int rotation = mediaFileInfo.getRotation();

            composer.setTargetFile(dest.getAbsolutePath(), rotation);

            // Uses the possibly substituted size, the caller's bitrate, and mVideoFrameRate, which
            // is either the source rate or 30.
            VideoFormatAndroid outVideoFormat = new VideoFormatAndroid(videoMimeType, width, height);

            outVideoFormat.setVideoBitRateInKBytes(bitrate);

            outVideoFormat.setVideoFrameRate(mVideoFrameRate);

            outVideoFormat.setVideoIFrameInterval(videoIFrameInterval);

            composer.setTargetVideoFormat(outVideoFormat);

            // A video without sound has no audio format, and gets no audio track.
            if (audioFormat != null) {
                // The sample rate and channel count are copied from the source; only the codec,
                // the bitrate and the profile are chosen here.
                AudioFormatAndroid outAudioFormat = new AudioFormatAndroid(audioMimeType, audioFormat.getAudioSampleRateInHz(), audioFormat.getAudioChannelCount());

                outAudioFormat.setAudioBitrateInBytes(mAudioBitRate);

                // AAC LC profile
                outAudioFormat.setAudioProfile(2);

                composer.setTargetAudioFormat(outAudioFormat);
            }

            // Completion is reported later, through progressListener.onMediaDone.
            composer.start();

            Log.e("COMPRESSION", "===== SATRTED ========");

        } catch (IOException e) {
            // Only IOException is caught; it is logged and the callback is never called for this
            // attempt.
            Log.e("COMPRESSION", "===== EXCEPTION ========" + e);
        }
    }

    /**
     * Any exception is logged and swallowed, so transCode carries on with whatever values the
     * fields hold.
     */
    private void getFileInfo(Uri source){

        try {

            AndroidMediaObjectFactory factory = new AndroidMediaObjectFactory(Init.getApplication());

            mediaFileInfo = new MediaFileInfo(factory);

            mediaFileInfo.setUri(source);

            // Kept in microseconds for the log below; for example, 12,500,000 logs as 12 sec,
            // because toSeconds truncates.
            duration = mediaFileInfo.getDurationInMicroSec();

            audioFormat = (AudioFormat) mediaFileInfo.getAudioFormat();

            if (audioFormat == null) {

                Log.e(LOG_TAG, "========>>> AUDIO FORMAT NULL <<<<<< =====");

            }

            videoFormat = (VideoFormat) mediaFileInfo.getVideoFormat();

            if (videoFormat == null) {

                Log.e(LOG_TAG, "========>>> VIDEO FORMAT NULL <<<<<< =====");

            } else {

                // transCode falls back to this source size when its width or height argument is 0.
                videoWidthIn = videoFormat.getVideoFrameSize().width();

                videoHeightIn = videoFormat.getVideoFrameSize().height();
            }

            Log.e(LOG_TAG,
                    String.format(Locale.getDefault(), "Duration = %d sec \n", TimeUnit.MICROSECONDS.toSeconds(duration))
            );

            Log.e(LOG_TAG,
                    String.format(Locale.getDefault(), "videoHeightIn = %d ,videoWidthIn = %d \n", videoHeightIn, videoWidthIn)
            );

            // verify the codec info

            printVideoInfo(videoFormat);

            // Also overwrites mAudioBitRate; when audioFormat is null, each getter in the helper
            // throws NullPointerException, which is caught for each field.
            printAudioInfo(audioFormat);


        } catch (Exception e) {

            // A null message falls back to toString, which still names the exception class.
            String message = e.getMessage() != null ? e.getMessage() : e.toString();

            Log.e(LOG_TAG, "========>>> EXCEPTION <<<<<< =====" + message);

        }

    }

    /**
     * Logs each property in its own try block, so one unreadable value becomes "No info" without
     * hiding the rest. Its one side effect is copying the source frame rate into mVideoFrameRate.
     */
    private void printVideoInfo(VideoFormat videoFormat) {

        String videoCodec;

        String videoMimeType;

        // Preset because the catch below sets only videoHeight; if getVideoFrameSize throws, both
        // values log "No info".
        String videoWidth = "No info";
        String videoHeight;

        String videoFrameRateOut;

        String videoIFrameInterval;

        String videoBitRateInKBytes;

        // Video codec
        try {
            videoCodec = videoFormat.getVideoCodec();
        } catch (RuntimeException x) {
            videoCodec = "No info";
        }
        Log.e(LOG_TAG, "videoCodec: " + videoCodec);

        // Video mime type
        try {
            videoMimeType = videoFormat.getMimeType();
        } catch (RuntimeException x) {
            videoMimeType = "No info";
        }
        Log.e(LOG_TAG, "videoMimeType: " + videoMimeType);

        // Video width and height
        try {
            Resolution res = videoFormat.getVideoFrameSize();
            videoWidth = String.format(Locale.getDefault(), "%d", res.width());
            videoHeight = String.format(Locale.getDefault(), "%d", res.height());
        } catch (RuntimeException x) {
            videoHeight = "No info";
        }
        Log.e(LOG_TAG, "videoWidth: " + videoWidth);
        Log.e(LOG_TAG, "videoHeight: " + videoHeight);

        // Video frame rate
        try {

            videoFrameRateOut = String.format(Locale.getDefault(), "%d", videoFormat.getVideoFrameRate());

            // Reached only if the format call above did not throw, so mVideoFrameRate stays at 30
            // when the rate cannot be read.
            mVideoFrameRate = videoFormat.getVideoFrameRate();

        } catch (RuntimeException x) {
            videoFrameRateOut = "No info";
        }
        Log.e(LOG_TAG, "mVideoFrameRate: " + videoFrameRateOut);

        // Video I-frame interval
        try {
            videoIFrameInterval = String.format(Locale.getDefault(), "%d",
                    videoFormat.getVideoIFrameInterval());
        } catch (RuntimeException x) {
            videoIFrameInterval = "No info";
        }
        Log.e(LOG_TAG, "videoIFrameInterval: " + videoIFrameInterval);

        // Video bitrate
        try {
            videoBitRateInKBytes = String.format(Locale.getDefault(), "%d",
                    videoFormat.getVideoBitRateInKBytes());
        } catch (RuntimeException x) {
            videoBitRateInKBytes = "No info";
        }
        Log.e(LOG_TAG, "videoBitRateInKBytes: " + videoBitRateInKBytes);

    }

    /**
     * Uses the same per-field pattern as printVideoInfo and also prints each stack trace; its one
     * side effect is setting mAudioBitRate.
     */
    private void printAudioInfo(AudioFormat audioFormat) {

        String audioCodec;

        String audioProfile;

        String audioMimeType;

        String numOfChannelsOut;

        String audioSamplingRate;

        String audioBitrateOut;

        try {
            audioCodec = String.format(Locale.getDefault(), "%s", audioFormat.getAudioCodec());
        } catch (RuntimeException x) {
            x.printStackTrace();
            audioCodec = "No info";
        }
        Log.e(LOG_TAG, "audioCodec: " + audioCodec);

        // Audio profile
        try {
            audioProfile = String.format(Locale.getDefault(), "%d", audioFormat.getAudioProfile());
        } catch (RuntimeException x) {
            x.printStackTrace();
            audioProfile = "No info";
        }
        Log.e(LOG_TAG, "audioProfile: " + audioProfile);

        // Audio mime type
        try {
            audioMimeType = String.format(Locale.getDefault(), "%s", audioFormat.getMimeType());
        } catch (RuntimeException x) {
            x.printStackTrace();
            audioMimeType = "No info";
        }
        Log.e(LOG_TAG, "audioMimeType: " + audioMimeType);

        // Number of audio channels
        try {

            numOfChannelsOut = String.format(Locale.getDefault(), "%d", audioFormat.getAudioChannelCount());

        } catch (RuntimeException x) {
            x.printStackTrace();
            numOfChannelsOut = "No info";
        }
        Log.e(LOG_TAG, "audioChannelCount: " + numOfChannelsOut);

        // Audio sample rate
        try {
            audioSamplingRate = String.format(Locale.getDefault(), "%d",
                    audioFormat.getAudioSampleRateInHz());
        } catch (RuntimeException x) {
            x.printStackTrace();
            audioSamplingRate = "No info";
        }
        Log.e(LOG_TAG, "audioSampleRateHz: " + audioSamplingRate);

        // Audio bitrate
        try {

            audioBitrateOut = String.format(Locale.getDefault(), "%d", audioFormat.getAudioBitrateInBytes());

            // The source value replaces the 98304 default, so the target audio keeps the source
            // bitrate when it is readable.
            mAudioBitRate = audioFormat.getAudioBitrateInBytes();

        } catch (RuntimeException x) {
            x.printStackTrace();
            audioBitrateOut = "No info";
        }
        Log.e(LOG_TAG, "audioBitrateInBytes: " + audioBitrateOut);
    }

    /**
     * Shared by every transCode call on this instance; only onMediaDone reaches mCallBack.
     */
    public IProgressListener progressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            Log.e("COMPRESSOR", "===== >>>>> Compression Started <<<< ====");
        }

        @Override
        public void onMediaProgress(float progress) {
            Log.e("COMPRESSOR", "===== >>>>>" + progress);
        }

        @Override
        public void onMediaDone() {

            Log.e("COMPRESSOR", "===== >>>>> Compression Done <<<< ====");

            mCallBack.onCompressorFinished(destinationFile);
        }

        @Override
        public void onMediaPause() {
            Log.e("COMPRESSOR", "===== >>>>> Compression Pause <<<< ====");
        }

        @Override
        public void onMediaStop() {
            Log.e("COMPRESSOR", "===== >>>>> Compression Stop <<<< ====");
        }

        @Override
        public void onError(Exception exception) {
            Log.e("COMPRESSOR", "===== >>>>> Compression Error <<<< ====");
        }
    };

    /**
     * Reads the frame size of the file at filePath and scales it so its longer side is at most
     * maxSideSize.
     */
    public static int[] getSizeWithMaxSideSize(String filePath, int maxSideSize) throws IOException {
        MediaFileInfo info = new MediaFileInfo(new AndroidMediaObjectFactory(Init.getApplication()));
        info.setUri(new Uri(filePath));
        VideoFormat videoFormat = (VideoFormat) info.getVideoFormat();
        // A file without a readable video format fails here instead of returning a size.
        if (videoFormat == null) {
            throw new IOException("video format not support");
        }
        int originalWidth = videoFormat.getVideoFrameSize().width();
        int originalHeight = videoFormat.getVideoFrameSize().height();

        return getSizeWithMaxSideSize(originalHeight, originalWidth, maxSideSize);
    }

    private static int[] getSizeWithMaxSideSize(int height, int width, int maxSideSize) {
        // A square frame counts as not long, so its width is treated as the longer side.
        boolean islong = height > width;
        int maxSide = islong ? height : width;
        int secondSide = islong ? width : height;
        int resultSecond;
        int resultMax;

        // Frames are never enlarged; a side equal to maxSideSize takes the else branch with a
        // ratio of 1.0 and comes out unchanged.
        if (maxSide < maxSideSize) {
            resultMax = maxSide;
            resultSecond = secondSide;
        } else {
            double ratio = maxSide * 1.0 / maxSideSize;
            resultMax = maxSideSize;
            resultSecond = (int) Math.round(secondSide * 1.0 / ratio);
        }
        // Both branches give {height, width}; for example, height 1080, width 1920 and a limit of
        // 1280 give a ratio of 1.5 and return {720, 1280}.
        return islong ? new int[]{resultMax, resultSecond} : new int[]{resultSecond, resultMax};
    }
}
