/*
 * Stand-in for the camera library's CameraView (cameraview 1.x API), written for this app: a device
 * camera with no lens behind it. A picture is a plain JPEG of the preview's size; a clip is a real
 * H.264 MP4 (video only: no microphone here) written by jcodec to the file the app gives, as long as
 * the recording lasted. The session is VIDEO, which takes pictures too, as the app's camera screen
 * needs. Events reach the listeners on the main thread.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private static final int FRAME_MS = 200;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Runnable maxDurationReached = this::stopCapturingVideo;
    private boolean started;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private VideoQuality videoQuality = VideoQuality.MAX_480P;
    private int videoMaxDuration;
    private File videoFile;
    private long videoStart;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        main.post(() -> {
            for (CameraListener l : listeners) l.onCameraOpened(new CameraOptions());
        });
    }

    public void stop() {
        stopCapturingVideo();
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public SessionType getSessionType() {
        return SessionType.VIDEO;
    }

    /** There is no microphone: the clips have no sound track either way. */
    public void setAudio(Audio audio) {
    }

    public void setVideoMaxDuration(int videoMaxDurationMillis) {
        videoMaxDuration = videoMaxDurationMillis;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public Size getPictureSize() {
        return new Size(getWidth() > 0 ? getWidth() : 480, getHeight() > 0 ? getHeight() : 640);
    }

    public void capturePicture() {
        if (!started) return;
        Size size = getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        main.post(() -> {
            for (CameraListener l : listeners) l.onPictureTaken(jpeg.toByteArray());
        });
    }

    public void startCapturingVideo(File file) {
        if (!started || videoFile != null) return;
        videoFile = file;
        videoStart = SystemClock.uptimeMillis();
        if (videoMaxDuration > 0) main.postDelayed(maxDurationReached, videoMaxDuration);
    }

    public void stopCapturingVideo() {
        if (videoFile == null) return;
        main.removeCallbacks(maxDurationReached);
        final File file = videoFile;
        final long millis = SystemClock.uptimeMillis() - videoStart;
        final boolean lowest = videoQuality == VideoQuality.LOWEST;
        videoFile = null;
        new Thread(() -> {
            try {
                writeClip(file, millis, lowest ? 176 : 320, lowest ? 144 : 240);
                main.post(() -> {
                    for (CameraListener l : listeners) l.onVideoTaken(file);
                });
            } catch (IOException e) {
                Log.e("CameraView", "clip not written", e);
            }
        }).start();
    }

    /** One frame each FRAME_MS of the recording (at least one), in a 1000 units/s timescale. */
    private static void writeClip(File file, long millis, int width, int height) throws IOException {
        SeekableByteChannel out = NIOUtils.writableChannel(file);
        try {
            SequenceEncoder encoder = new SequenceEncoder(out, Rational.R(1000, FRAME_MS), Format.MOV, Codec.H264, null);
            Picture frame = Picture.create(width, height, ColorSpace.RGB);
            for (long i = Math.max(1, Math.round(millis / (double) FRAME_MS)); i > 0; i--) {
                encoder.encodeNativeFrame(frame);
            }
            encoder.finish();
        } finally {
            out.close();
        }
    }
}
