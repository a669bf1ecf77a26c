/*
 * Ties a VideoView to a SeekBar whose progress is the start of the span in whole seconds. The
 * prepared callback learns the video's length and sets the bar's range so that a span of
 * mMaxDuration seconds still fits, and moving the bar seeks the video and refreshes the label.
 * onSaveClicked reads the start and length on the UI thread, runs TrimVideoUtils.trim on a new
 * thread and posts the outcome back through mMainHandler. setMaxDuration should be called before
 * the video is prepared, since the bar's range is computed only then.
 */
package com.jalnoto.bsochill.views.customViews.trimmer.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.utils.GeneralExtensionsKt;
import com.jalnoto.bsochill.views.customViews.trimmer.interfaces.OnK4LVideoListener;
import com.jalnoto.bsochill.views.customViews.trimmer.interfaces.OnTrimVideoListener;
import com.jalnoto.bsochill.views.customViews.trimmer.utils.TrimVideoUtils;

import java.io.File;
import java.util.Locale;

/**
 * Video trimmer: plays the video, lets the user move the start of a span at most the max duration
 * long, and on save cuts that span into a new MP4 in the videos folder on a background thread.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView mVideoView;
    private final SeekBar mStartBar;
    private final TextView mInfo;
    /**
     * Results are posted here because trimming runs off the main thread, while the listener
     * expects the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Uri mSrc;
    /** Seconds; 0 or less means no limit. */
    private int mMaxDuration;
    /** Milliseconds, known once the video is prepared. */
    private int mDuration;
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        mVideoView = findViewById(R.id.trimmerVideoView);
        mStartBar = findViewById(R.id.trimmerStartBar);
        mInfo = findViewById(R.id.trimmerInfo);

        mVideoView.setOnPreparedListener(mp -> {
            mDuration = mp.getDuration();
            // Example: a 47 s video with a 15 s limit gives a max of 32, so the latest span is 32
            // to 47 s. A video shorter than the limit gives max 0. With no limit the start can
            // reach the last whole second.
            mStartBar.setMax(Math.max(0, mDuration / 1000 - Math.max(0, mMaxDuration)));
            showInfo();
            if (mOnK4LVideoListener != null) mOnK4LVideoListener.onVideoPrepared();
        });
        mStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek, and they convert seconds to milliseconds. setProgress
                // calls from code, as in setVideoURI, only update the label.
                if (fromUser) mVideoView.seekTo(progress * 1000);
                showInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        mOnTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        mOnK4LVideoListener = listener;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        // Zeroing the duration and the bar's range keeps showInfo and the bar from using the
        // previous video's length until the new one is prepared.
        mDuration = 0;
        mStartBar.setProgress(0);
        mStartBar.setMax(0);
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
        showInfo();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Cuts the chosen span out of the video; the listener gets the new file's Uri or the error. */
    public void onSaveClicked() {
        mVideoView.pause();
        final OnTrimVideoListener listener = mOnTrimVideoListener;
        // Only the Uri's path is used, so mSrc must be a file Uri and setVideoURI must have been
        // called first.
        final File src = new File(mSrc.getPath());
        // Start and length are copied here so the worker thread never reads the views. A length of
        // 0 or less makes trim keep the rest of the video.
        final int start = mStartBar.getProgress();
        final int length = mMaxDuration;
        if (listener != null) listener.onTrimStarted();
        new Thread(() -> {
            try {
                File dst = GeneralExtensionsKt.setVideoFile(GeneralExtensionsKt.getLOCAL_PATH_FOR_VIDEOS());
                // trim may move the start back to an earlier key frame, so the new file can begin
                // before the chosen second.
                TrimVideoUtils.trim(src, dst, start, length);
                if (listener != null) mMainHandler.post(() -> listener.getResult(Uri.fromFile(dst)));
            } catch (Exception e) {
                // An exception without a message is reported through toString, which still names
                // its class.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                if (listener != null) mMainHandler.post(() -> listener.onError(message));
            }
        }).start();
    }

    public void onCancelClicked() {
        mVideoView.stopPlayback();
        if (mOnTrimVideoListener != null) mOnTrimVideoListener.cancelAction();
    }

    public void stopVideo() {
        mVideoView.pause();
    }

    public void destroy() {
        mVideoView.stopPlayback();
    }

    /** The span as "m:ss - m:ss". */
    private void showInfo() {
        int start = mStartBar.getProgress();
        // Before the video is prepared, end is start plus the limit. After that, end is the
        // video's end capped at start plus the limit. Example: start 75, duration 200000 ms and
        // limit 30 give "1:15 - 1:45".
        int end = mDuration > 0 ? mDuration / 1000 : start + mMaxDuration;
        if (mMaxDuration > 0) end = Math.min(end, start + mMaxDuration);
        mInfo.setText(String.format(Locale.US, "%d:%02d - %d:%02d", start / 60, start % 60, end / 60, end % 60));
    }
}
