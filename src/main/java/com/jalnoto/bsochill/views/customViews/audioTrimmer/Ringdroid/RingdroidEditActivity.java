/*
 * Trims a chosen sound to fit a recorded clip, using background threads whose results reach the UI
 * through mMainHandler. init reads the clip and the sound on a worker thread. onLoaded then stores
 * the clip's video tracks, its length in seconds and the sound on the main thread, and sizes the
 * start bar. merge reads those fields to build and write a new Movie on another thread, then opens
 * the preview. onDestroy closes the clip's and the sound's tracks.
 */
package com.jalnoto.bsochill.views.customViews.audioTrimmer.Ringdroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.utils.GeneralExtensionsKt;
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity;
import com.jalnoto.bsochill.views.activities.PreviewActivity;
import com.jalnoto.bsochill.views.customViews.trimmer.utils.TrimVideoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sound trimmer: the user picks where the chosen sound starts; Done cuts the sound to the recorded
 * clip's length, joins it to the clip's video in a new MP4 and opens the preview with it. An "exit"
 * result from the preview is passed back to the caller.
 * Extras: "path" (Uri of the clip), "audioPath", "audioName", optional "challengeId".
 */
public class RingdroidEditActivity extends BaseAppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the preview's reply.
     */
    private static final int REQUEST_PREVIEW = 12;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Track> mVideoTracks = new ArrayList<>();
    private Movie mClip;
    private Track mSound;
    private double mClipSeconds;
    private SeekBar mStartBar;
    private TextView mStartText;
    private ProgressDialog mProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ringdroid_edit;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.ringdroidSoundName)).setText(getIntent().getStringExtra("audioName"));
        mStartText = findViewById(R.id.ringdroidStart);
        mStartBar = findViewById(R.id.ringdroidStartBar);
        mStartBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is in milliseconds; for example, 75000 gives 75000/60000 = 1 and
                // 75000/1000 % 60 = 15, shown as "1:15".
                mStartText.setText(String.format(Locale.US, "%d:%02d", progress / 60000, progress / 1000 % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.ringdroidDone).setOnClickListener(v -> merge());
        // Done stays disabled until onLoaded, because merge reads mClip, mSound and mVideoTracks,
        // which are set only there.
        findViewById(R.id.ringdroidDone).setEnabled(false);
        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so no second load or merge can start while a
        // thread runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");

        Uri clip = getIntent().getParcelableExtra("path");
        final String clipPath = clip.getPath();
        // audioPath is a URI string; only its path part is passed to the file readers.
        final String soundPath = Uri.parse(getIntent().getStringExtra("audioPath")).getPath();
        mProgressDialog.show();
        new Thread(() -> {
            try {
                Movie movie = MovieCreator.build(clipPath);
                Track sound;
                try {
                    sound = readSound(soundPath);
                } catch (Exception e) {
                    // If the sound cannot be read, the clip's tracks are closed here, because the
                    // movie never reaches onLoaded or onDestroy.
                    for (Track t : movie.getTracks()) t.close();
                    throw e;
                }
                // The results are stored on the main thread, where merge and onDestroy also read
                // them.
                mMainHandler.post(() -> onLoaded(movie, sound));
            } catch (Exception e) {
                // A loading failure passes true, so onFailed finishes the screen.
                mMainHandler.post(() -> onFailed(e, true));
            }
        }).start();
    }

    private void onLoaded(Movie clip, Track sound) {
        mClip = clip;
        mSound = sound;
        for (Track t : clip.getTracks()) {
            if ("vide".equals(t.getHandler())) {
                // The whole track as a cropped one, which leaves out the source's edit list:
                // isoparser writes a copied edit list with a wrong length.
                mVideoTracks.add(TrimVideoUtils.crop(t, 0, Double.MAX_VALUE));
                // The clip's length is that of its longest video track.
                mClipSeconds = Math.max(mClipSeconds, TrimVideoUtils.seconds(t));
            }
        }
        mProgressDialog.dismiss();
        // Example: a 30 s sound under a 12 s clip allows starts from 0 to 18000 ms; a sound
        // shorter than the clip gives a maximum of 0.
        mStartBar.setMax((int) Math.max(0, (TrimVideoUtils.seconds(sound) - mClipSeconds) * 1000));
        mStartBar.setProgress(0);
        findViewById(R.id.ringdroidDone).setEnabled(true);
    }

    /** Sound from the chosen start, the clip's length long, under the clip's video. */
    private void merge() {
        mProgressDialog.show();
        // The start is read on the main thread before the worker starts; for example, a progress
        // of 5000 gives 5.0 s.
        final double start = mStartBar.getProgress() / 1000.0;
        new Thread(() -> {
            try {
                Movie movie = new Movie();
                // The clip's matrix is kept so the output is displayed with the clip's transform.
                movie.setMatrix(mClip.getMatrix());
                for (Track t : mVideoTracks) movie.addTrack(t);
                // Example: a start of 5 s and a 12 s clip keep the sound from 5 s to 17 s.
                movie.addTrack(TrimVideoUtils.crop(mSound, start, start + mClipSeconds));
                File out = GeneralExtensionsKt.setVideoFile(GeneralExtensionsKt.getLOCAL_PATH_FOR_VIDEOS());
                TrimVideoUtils.write(movie, out);
                mMainHandler.post(() -> {
                    mProgressDialog.dismiss();
                    // The incoming extras are copied, including the clip's "path", which the next
                    // lines overwrite with the merged file.
                    Intent intent = new Intent(this, PreviewActivity.class).putExtras(getIntent());
                    intent.putExtra("intentType", 3);
                    intent.putExtra("path", out.getAbsolutePath());
                    if (getIntent().hasExtra("challengeId"))
                        intent.putExtra("challengeId", getIntent().getIntExtra("challengeId", -1));
                    startActivityForResult(intent, REQUEST_PREVIEW);
                });
            } catch (Exception e) {
                // A save failure passes false, so the screen stays open and Done can be tried
                // again.
                mMainHandler.post(() -> onFailed(e, false));
            }
        }).start();
    }

    /** MP3 and ADTS AAC files are read as they are; anything else as an MP4/M4A with a sound track. */
    private static Track readSound(String path) throws IOException {
        // The extension check ignores case, so "Song.MP3" is read as MP3.
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".mp3")) return readMp3(path);
        if (lower.endsWith(".aac")) return new AACTrackImpl(new FileDataSourceImpl(path));
        // For any other extension, the first track whose handler is "soun" (the ISO sound handler
        // type) is used.
        for (Track t : MovieCreator.build(path).getTracks()) {
            if ("soun".equals(t.getHandler())) return t;
        }
        throw new IOException("No sound in " + path);
    }

    /** The MP3 frames start after the ID3v2 tag, if there is one ("ID3", version, flags, 28-bit size). */
    private static Track readMp3(String path) throws IOException {
        FileChannel fc = new FileInputStream(path).getChannel();
        try {
            // An ID3v2 header is 10 bytes: "ID3", two version bytes, a flags byte and four size
            // bytes that carry 7 bits each.
            ByteBuffer id3 = ByteBuffer.allocate(10);
            fc.read(id3);
            long start = 0;
            if (id3.get(0) == 'I' && id3.get(1) == 'D' && id3.get(2) == '3') {
                // Example: size bytes 00 00 02 01 give (2<<7)|1 = 257, so the frames start at 10 +
                // 257 = 267. Flag bit 0x10 marks a 10-byte footer, which moves the start 10 bytes
                // further.
                start = 10 + ((id3.get(6) & 0x7f) << 21 | (id3.get(7) & 0x7f) << 14 | (id3.get(8) & 0x7f) << 7 | id3.get(9) & 0x7f)
                        + ((id3.get(5) & 0x10) != 0 ? 10 : 0);
            }
            // The channel is positioned before it is wrapped, so the data source is handed the
            // channel at the first byte after the tag.
            fc.position(start);
            Track track = new MP3TrackImpl(new FileDataSourceImpl(fc, path));
            // isoparser leaves the decoder description it made read to its end, so it would be written
            // empty; rewound, it is written whole.
            for (ESDescriptorBox esds : track.getSampleDescriptionBox().getBoxes(ESDescriptorBox.class, true)) {
                esds.getData().rewind();
            }
            return track;
        } catch (IOException | RuntimeException e) {
            // The channel is closed here only on failure; on success it stays open inside the
            // returned track's data source.
            fc.close();
            throw e;
        }
    }

    private void onFailed(Exception e, boolean close) {
        e.printStackTrace();
        mProgressDialog.dismiss();
        // The message depends on which step failed: loading (close is true) or saving.
        Toast.makeText(this, close ? "Sound can't be read" : "Video can't be saved", Toast.LENGTH_LONG).show();
        if (close) finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's "exit" closes this screen too, and the caller then closes itself.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null && data.hasExtra("exit")) {
            Intent intent = new Intent();
            intent.putExtra("exit", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load or merge may still be running when the screen is destroyed, so its dialog is
        // dismissed here.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        try {
            // mVideoTracks are crops of mClip's tracks, so they are not closed separately.
            if (mClip != null) for (Track t : mClip.getTracks()) t.close();
            if (mSound != null) mSound.close();
        } catch (IOException ignored) {
        }
    }
}
