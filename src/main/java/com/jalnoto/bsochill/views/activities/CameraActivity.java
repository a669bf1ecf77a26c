/*
 * Runs a short-video camera screen: a tap takes a photo and a press-and-hold records a clip,
 * optionally while a chosen song plays. Each finished clip's path goes into arrFiles, and its
 * camera facing goes into arrRecordedFromFront. A segmented progress bar and a timer runnable
 * track the total recording time, capped at 30 seconds or at the song's length. When Done is
 * pressed, or the bar fills, VideoMerging joins the clips into one MP4 and hands it to the trimmer
 * screen (with a song) or the preview screen (without one). The camera starts only after camera,
 * audio and storage permissions are all granted, which onResume checks each time.
 */
package com.jalnoto.bsochill.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.gallery.sampleAlbum.util.SystemBar;
import com.jalnoto.bsochill.utils.GeneralExtensionsKt;
import com.jalnoto.bsochill.utils.MarshmallowPermissions;
import com.jalnoto.bsochill.views.customViews.HeartBeatView;
import com.jalnoto.bsochill.views.customViews.audioTrimmer.Ringdroid.RingdroidEditActivity;
import com.jalnoto.bsochill.views.customViews.carousalView.CarouselPicker;
import com.jalnoto.bsochill.views.customViews.segmentedProgressBar.SegmentedProgressBar;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.util.Matrix;
import com.otaliastudios.cameraview.Audio;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.VideoQuality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen state is spread across flags and view visibility. llTimer being VISIBLE is what onClick
 * and stopVideoRecording treat as "recording in progress".
 */
public class CameraActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView ivClose;
    private ImageView imgSwipeCamera;
    private ImageView imgFlashOnOff;
    private ImageView ivGallery, ivDone, ivAudio;
    /**
     * A non-null player means a sound is selected. Recording then turns camera audio off, and
     * merging leaves out the clips' own audio tracks.
     */
    MediaPlayer mediaPlayer;
    String audioPath, audioName;
    boolean isPlaying;
    CameraView camera;
    private HeartBeatView imgCapture;
    private boolean mCapturingPicture;
    private boolean mCapturingVideo;
    private SegmentedProgressBar segmentedProgressBar;
    private TextView textCounter;
    private LinearLayout llTimer;
    private MarshmallowPermissions mmPermissions;
    private Size mCaptureNativeSize;
    private CarouselPicker tabLayout;
    private LinearLayout llAddSound;
    TextView txtAddSound;
    File file;
    /**
     * Request code for the audio trimmer screen, which is opened after a merge when a sound is
     * selected.
     */
    private static final int REQUEST_CODE_AUDIO_TRIMMER = 3;
    /**
     * Main-thread handler that drives updateTimerThread. Its callbacks are removed when a clip
     * ends or the controls reset.
     */
    private Handler customHandler = new Handler();
    /**
     * Stays null unless the launching intent carries "challengeId". When set, it is forwarded to
     * every screen opened from here, and "exit" results are passed back.
     */
    private Integer challengeId = null;
    /**
     * Clip paths in recording order. A non-empty list means there is unsaved progress, so leaving
     * asks for confirmation and photo capture is ignored.
     */
    private ArrayList<String> arrFiles = new ArrayList<>();
    /**
     * Parallel to arrFiles by index. true means the clip at that index came from the front camera,
     * which picks its rotation during merging.
     */
    private ArrayList<Boolean> arrRecordedFromFront = new ArrayList<>();
    /**
     * Set on the background thread when a clip cannot be parsed, then consumed and cleared by the
     * same doInBackground run.
     */
    private boolean isExceptionOccur;
    /**
     * Set when the progress bar reaches its limit. onVideoNew then merges straight away instead of
     * pausing for another clip.
     */
    private boolean isProgressBarFinish = false;
    /**
     * Once a clip has ended, the next recording shifts startTime by the paused gap, so the counter
     * continues rather than restarting at zero.
     */
    private boolean isRestartVideo = false;
    private long stopTime = 0L;
    private boolean isActionUp = false;
    /**
     * Set by a photo capture, so returning from the editor recreates the activity instead of just
     * resuming.
     */
    private boolean isCameraUsed = false;
    private Bundle args;
    /**
     * Selects the value returned by getUploadType: true gives 1 (captured here), false gives 2
     * (picked from the gallery).
     */
    private boolean isUploadFromCamera = false;
    /**
     * Request code for SongsActivity, matched in onActivityResult.
     */
    private int resultCodeForSongs = 2;
    private int soundId = 0;
    /**
     * Song position in milliseconds, saved on pause and before each clip, so playsong can resume
     * the song rather than restart it.
     */
    private int mpCurrentPosition = 0;
    boolean isSkipButtonLongPressed = false;
    private long startTime = SystemClock.uptimeMillis();

    /**
     * Re-checks permissions on every resume, because a grant can change while the app is in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SystemBar.hideBottomBar(this);
        checkCameraPermissions();
    }

    /**
     * Requests at most one missing permission per call, in the order camera, audio, storage. Each
     * grant re-enters this method through onRequestPermissionsResult, and the camera starts only
     * once all three are held.
     */
    private void checkCameraPermissions() {
        if (mmPermissions == null) mmPermissions = new MarshmallowPermissions(this);
        if (mmPermissions.isPermissionGrantedForCamera()) {
            if (mmPermissions.isPermissionGrantedForAudio()) {
                if (mmPermissions.isPermissionGrantedForStorage()) {
                    camera.start();
                } else {
                    mmPermissions.requestActivityPermissionForStorage();
                }
            } else {
                mmPermissions.requestActivityPermissionForAudio();
            }
        } else {
            mmPermissions.requestActivityPermissionForCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For these request codes, a granted first result continues the chain. A denial or an
        // empty result array stops it without a message.
        if (requestCode == 0 ||
                requestCode == 1 ||
                requestCode == 3) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraPermissions();
                }
            }
        }
    }

    /**
     * Reads the optional challenge id, binds the views, then registers camera callbacks. A picture
     * result is ignored once any clip exists, so a photo cannot interrupt a clip session.
     */
    @Override
    public void init() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("challengeId")) {
                challengeId = getIntent().getIntExtra("challengeId", -1);
            }
        }
        initControls();
        camera.addCameraListener(new CameraListener() {
            public void onPictureTaken(byte[] jpeg) {
                if (arrFiles.size() > 0) {
                    return;
                }
                onPicture(jpeg);
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
                onVideoNew(video);
            }
        });
    }

    /**
     * The same choice as the back button: confirm when clips exist, otherwise close straight away.
     */
    public void closeCameraActivity(View view) {
        if (arrFiles.size() > 0) {
            confirmationDialog();
        } else {
            finish();
        }
    }

    private void initControls() {
        textCounter = findViewById(R.id.textCounter);
        imgCapture = findViewById(R.id.imgCapture);
        imgFlashOnOff = findViewById(R.id.imgFlashOnOff);
        ivGallery = findViewById(R.id.ivGallery);
        imgSwipeCamera = findViewById(R.id.imgChangeCamera);
        camera = findViewById(R.id.camera);
        ivDone = findViewById(R.id.ivDone);
        llAddSound = findViewById(R.id.llAddAudio);
        ivAudio = findViewById(R.id.imgAudio);
        ivClose = findViewById(R.id.ivClose);
        txtAddSound = findViewById(R.id.textAddSound);
        llAddSound.setOnClickListener(this);
        llTimer = findViewById(R.id.llTimer);
        imgSwipeCamera.setOnClickListener(this);
        imgFlashOnOff.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        llTimer.setVisibility(View.INVISIBLE);
        tabLayout = findViewById(R.id.tabLayout);
        imgCapture.setOnClickListener(this);
        ivDone.setOnClickListener(this);
        segmentedProgressBar = findViewById(R.id.progress_bar);
        setupSegmentedProgressBar(segmentedProgressBar);
        // A long press starts recording. Releasing or cancelling the touch stops it.
        imgCapture.setOnLongClickListener(view -> {
            startVideoRecording();
            return true;
        });

        // Returns false so the view still gets its own click and long-click handling from the same
        // touch stream.
        imgCapture.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopVideoRecording();
            }
            return false;
        });
    }

    /**
     * The bar's full length starts at 30000 ms, matching the per-clip camera limit. When the bar
     * fills, the capture is stopped. The resulting onVideoTaken then sees isProgressBarFinish and
     * merges.
     */
    private void setupSegmentedProgressBar(SegmentedProgressBar segmentedProgressBar) {
        segmentedProgressBar.enableAutoProgressView(30000);
        segmentedProgressBar.setDividerColor(Color.BLACK);
        segmentedProgressBar.setDividerEnabled(true);
        segmentedProgressBar.setDividerWidth(10);
        segmentedProgressBar.setShader(new int[]{
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent)
        });
        segmentedProgressBar.setOnFinishListener(new SegmentedProgressBar.OnFinishListener() {
            @Override
            public void onFinish(boolean isFinished) {
                if (isFinished) {
                    isProgressBarFinish = isFinished;
                    camera.stopCapturingVideo();
                }
            }
        });
        // A sound passed in by the launcher is preselected exactly like one picked in
        // SongsActivity. A song shorter than 30 s shortens the bar: for example, an 18500 ms song
        // makes the bar fill after 18.5 s of recording.
        args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("soundFile")) {
                audioPath = args.getString("soundFile");
                audioName = args.getString("soundName");
                soundId = args.getInt("soundId", 0);
                isPlaying = true;
                txtAddSound.setText(args.getString("soundName"));
                txtAddSound.setSelected(true);
                ivAudio.setImageResource(R.drawable.ic_audio_done);
                if (getDuration(Uri.parse(audioPath)) < 30000) {
                    segmentedProgressBar.enableAutoProgressView(getDuration(Uri.parse(audioPath)));
                }
                playPlayer(audioPath);
            }
        }
    }

    private void onPauseProgressBar() {
        segmentedProgressBar.pause();
    }

    private void onResumeProgressBar() {
        segmentedProgressBar.resume();
    }

    private void addDivider() {
        segmentedProgressBar.addDivider();
    }

    @Override
    public void onBackPressed() {
        if (arrFiles.size() > 0) {
            confirmationDialog();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Reshoot empties both clip lists and restores the controls, but keeps the screen open. Exit
     * finishes without saving.
     */
    private void confirmationDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Discard current sound and recording progress?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNeutralButton("Reshoot", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        arrFiles = new ArrayList<>();
                        arrRecordedFromFront = new ArrayList<>();
                        resetCameraControls();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every close path, re-hiding the navigation bar after the dialog.
                        SystemBar.hideBottomBar(CameraActivity.this);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCapture:
                // A tap during recording, while the timer is visible, is ignored, so a long-press
                // release is not also taken as a photo tap.
                if (camera.isStarted() && llTimer.getVisibility() == View.VISIBLE) {
                    return;
                }
                imgCapture.stop();
                if (camera.isStarted()) {
                    capturePhoto();
                }
                break;
            case R.id.imgChangeCamera:
                if (mmPermissions.isPermissionGrantedForCamera()) {
                    if (mmPermissions.isPermissionGrantedForAudio()) {
                        if (camera.isStarted()) cameraSwitch();
                    } else
                        showSnackBar(getString(R.string.need_audio_permission));
                } else showSnackBar(getString(R.string.need_camera_permission));
                break;

            case R.id.imgFlashOnOff:
                if (mmPermissions.isPermissionGrantedForCamera()) {
                    if (mmPermissions.isPermissionGrantedForAudio()) {
                        if (camera.isStarted()) flashToggle();
                    } else
                        showSnackBar(getString(R.string.need_audio_permission));
                } else showSnackBar(getString(R.string.need_camera_permission));

                break;

            case R.id.ivDone:
                // The counter shows whole seconds of total recorded time. For example, "02" parses
                // to 2, which is under 3, so the merge is refused with a message.
                if (arrFiles.size() > 0) {
                    if (Integer.parseInt(textCounter.getText().toString()) < 3) {
                        showSnackBar(getString(R.string.video_should_min_3));
                        return;
                    }
                }
                if (arrFiles.size() > 0)
                    new VideoMerging().execute("");
                break;

            case R.id.ivGallery:
                if (mmPermissions.isPermissionGrantedForStorage()) {
                    if (camera.isStarted()) {
                        isUploadFromCamera = false;
                        Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
                        intent.putExtra("intentType", 2);
                        // The carousel's first item requests type 1, and any other item requests
                        // type 2. Request code 12 is shared with the photo editor and the
                        // merged-video preview.
                        intent.putExtra("type", 0 == tabLayout.getCurrentItem() ? 1 : 2);
                        intent.putExtra("fromCamera", getUploadType());
                        if (challengeId != null)
                            intent.putExtra("challengeId", challengeId);
                        startActivityForResult(intent, 12);
                    }
                } else
                    showSnackBar(getString(R.string.need_storage_permission));

                break;
            case R.id.llAddAudio:
                // Once clips exist without a chosen sound, a sound can no longer be added, because
                // those clips already carry camera audio.
                if (arrFiles.size() > 0 && txtAddSound.getText().toString().equalsIgnoreCase(getString(R.string.add_sound))) {
                    return;
                }
                if (mmPermissions.isPermissionGrantedForStorage()) {
                    loadInitialFragment();
                } else
                    mmPermissions.requestActivityPermissionForStorage();
                break;
        }
    }

    /**
     * The flash button is hidden for the front camera, since flashToggle only acts on the back
     * camera.
     */
    private void cameraSwitch() {
        if (camera.getFacing() == Facing.FRONT) {
            camera.setFacing(Facing.BACK);
            imgFlashOnOff.setVisibility(View.VISIBLE);
        } else if (camera.getFacing() == Facing.BACK) {
            camera.setFacing(Facing.FRONT);
            imgFlashOnOff.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses TORCH rather than a per-shot flash mode, so the light stays on continuously while
     * recording.
     */
    private void flashToggle() {
        if (camera.getFacing() == Facing.BACK) {
            if (camera.getFlash() == Flash.OFF) {
                camera.setFlash(Flash.TORCH);
                imgFlashOnOff.setImageResource(R.drawable.ic_flash_on);
            } else if (camera.getFlash() == Flash.TORCH) {
                camera.setFlash(Flash.OFF);
                imgFlashOnOff.setImageResource(R.drawable.ic_flash_off);
            }
        } else {
            GeneralExtensionsKt.showToast(getString(R.string.switch_to_back_cam), this);
        }
    }

    /**
     * mCapturingPicture blocks repeated taps until onPicture clears it. isUploadFromCamera is set
     * even when a capture is already pending.
     */
    public void capturePhoto() {
        isUploadFromCamera = true;
        if (mCapturingPicture) return;
        mCapturingPicture = true;
        isCameraUsed = true;
        mCaptureNativeSize = camera.getPictureSize();
        camera.capturePicture();
    }

    /**
     * Clears the pending flag first, so a failed write still allows another capture. The editor is
     * opened only when the JPEG bytes were saved.
     */
    public void onPicture(byte[] jpeg) {
        mCapturingPicture = false;
        File photoFile = null;
        try {
            photoFile = writeToFile(jpeg, GeneralExtensionsKt.getLOCAL_PATH_FOR_IMAGES());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            Intent intent = new Intent(CameraActivity.this, EditImageActivity.class);
            if (challengeId != null)
                intent.putExtra("challengeId", challengeId);
            intent.putExtra("fromCamera", getUploadType());
            intent.putExtra("ImagePath", photoFile.getAbsolutePath());
            startActivityForResult(intent, 12);
        }
        mCaptureNativeSize = null;
    }

    /**
     * Runs when the camera delivers a finished clip. Because the path was just appended, the list
     * is non-empty here, so the sound picker is disabled. Done is tinted grey while the counter
     * reads under 3 seconds.
     */
    private void onVideoNew(File video) {
        arrFiles.add(video.getAbsolutePath());
        mCapturingVideo = false;
        if (arrFiles.size() > 0) {
            llAddSound.setEnabled(false);
            txtAddSound.setTextColor(getResources().getColor(R.color.colorDisabledText));
            ivAudio.setColorFilter(ContextCompat.getColor(this, R.color.colorDisabledText), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            llAddSound.setEnabled(true);
            txtAddSound.setTextColor(getResources().getColor(android.R.color.white));
            ivAudio.setColorFilter(ContextCompat.getColor(this, android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        if (arrFiles.size() > 0) {
            if (Integer.parseInt(textCounter.getText().toString()) < 3) {
                ivDone.setColorFilter(ContextCompat.getColor(this, R.color.thirtyOfGrey), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                ivDone.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        } else {
            ivDone.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // If time remains, the bar is paused and marked with a divider and the song is paused.
        // stopTime records when the pause began, which startVideoRecording uses to shift the
        // timer. The camera is restarted for the next clip.
        if (!isProgressBarFinish) {
            onPauseProgressBar();
            addDivider();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (customHandler != null) {
                isRestartVideo = true;
                stopTime = SystemClock.uptimeMillis();
                customHandler.removeCallbacks(updateTimerThread);
            }
            camera.start();
            imgCapture.setEnabled(true);
        }
        // The bar's limit was reached, so the clips are merged without waiting for Done.
        if (isProgressBarFinish && arrFiles.size() > 0)
            new VideoMerging().execute("");
    }

    private int getUploadType() {
        return isUploadFromCamera ? 1 : 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // camera is nulled after destroy, so lifecycle code reaching it later would throw.
        camera.destroy();
        camera = null;
        segmentedProgressBar.reset();
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemBar.hideBottomBar(this);
        camera.stop();

        // Saves the song position so the next clip resumes the song from here.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mpCurrentPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * gets free space on memory in percentage - increments of 5 i.e. 5,10,15,80...
     **/
    public int getFreeSpacePercentage() {
        // Rounds down to a multiple of 5. For example, 47.8% truncates to 47, 47 % 5 is 2, and 47
        // - 2 gives 45.
        double percentage = (freeMemory() * 100.00) / totalMemory();
        int availablePercentage = (int) percentage;
        int nearest5 = availablePercentage % 5;
        availablePercentage = availablePercentage - nearest5;
        return availablePercentage;
    }

    /**
     * @return total memory present in the external storage
     */
    public double totalMemory() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block count times block size gives bytes, and dividing by 2^30 gives GiB. For example,
        // 2,000,000 blocks of 4096 bytes is about 7.63.
        double sdAvailSize = (double) fs.getBlockCount() * (double) fs.getBlockSize();
        return sdAvailSize / 1073741824; //convert to GB
    }

    /**
     * @return free memory present in the external storage
     */
    public double freeMemory() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the blocks available to the app, so the free figure can be below raw free
        // space.
        double sdAvailSize = (double) fs.getAvailableBlocks() * (double) fs.getBlockSize();
        return sdAvailSize / 1073741824; //convert to GB
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 covers the gallery picker, the photo editor and the preview. An "exit"
        // result closes this screen and passes "exit" on when a challenge is active.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("exit")) {
                if (challengeId != null) {
                    Intent intent = new Intent();
                    intent.putExtra("exit", true);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            } else if (isCameraUsed) {
                isCameraUsed = false;
                recreate();
            } else {
                onResume();
            }
        } else if (requestCode == REQUEST_CODE_AUDIO_TRIMMER) {
            // Coming back from the trimmer always clears the sound selection and turns camera
            // audio back on for the next recording.
            txtAddSound.setText("Add a Sound");
            camera.setAudio(Audio.ON);
            mediaPlayer = null;
            if (resultCode == Activity.RESULT_OK && data.hasExtra("exit")) {
                if (challengeId != null) {
                    Intent intent = new Intent();
                    intent.putExtra("exit", true);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        } else if (requestCode == resultCodeForSongs) {
            // A non-empty name and path select the song, and may shorten the bar to the song's
            // duration. An empty name clears the selection and restores the 30 s limit.
            if (!data.getStringExtra("name").equalsIgnoreCase("") && !data.getStringExtra("path").equalsIgnoreCase("")) {
                isPlaying = true;
                txtAddSound.setText(data.getStringExtra("name"));
                txtAddSound.setSelected(true);  // Set focus to the textview
                ivAudio.setImageResource(R.drawable.ic_audio_done);
                audioPath = data.getStringExtra("path");
                audioName = data.getStringExtra("name");
                if (data.hasExtra("soundId")) {
                    soundId = data.getIntExtra("soundId", 0);
                }
                if (getDuration(Uri.parse(audioPath)) < 30000) {
                    segmentedProgressBar.enableAutoProgressView(getDuration(Uri.parse(audioPath)));
                }
                playPlayer(data.getStringExtra("path"));
            } else if (data.getStringExtra("name").equalsIgnoreCase("")) {
                isPlaying = false;
                txtAddSound.setText("Add a Sound");
                ivAudio.setImageResource(R.drawable.ic_audio);
                audioPath = "";
                audioName = "";
                segmentedProgressBar.enableAutoProgressView(30000);
            }
        }
    }

    /**
     * Returns 0 when MediaPlayer.create cannot open the Uri. Callers then pass 0 on to
     * enableAutoProgressView, because 0 < 30000. The temporary player is released as soon as its
     * duration is read.
     */
    public int getDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(CameraActivity.this, uri);
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        return duration;
    }

    private void captureVideo() {
        // Clips can only be recorded in a VIDEO session. The timer is hidden again because the
        // caller has already shown it.
        if (camera.getSessionType() != SessionType.VIDEO) {
            llTimer.setVisibility(View.INVISIBLE);
            GeneralExtensionsKt.showToast("Can't record video while session type is 'picture'.", this);
            return;
        }

        if (mCapturingPicture || mCapturingVideo) return;
        // With a song selected, the microphone is switched off and the song plays during the clip,
        // so the final sound comes from the song rather than the clips.
        if (mediaPlayer != null) {
            camera.setAudio(Audio.OFF);
            mpCurrentPosition = mediaPlayer.getCurrentPosition();
            playsong();
        }
        mCapturingVideo = true;
        try {
            file = GeneralExtensionsKt.setVideoFile(GeneralExtensionsKt.getLOCAL_PATH_FOR_CLIPS_VIDEOS());
            if (file != null) {
                // Each clip is capped at 30000 ms, and one device model records at the lowest
                // quality. The bar resumes only when an output file was created.
                camera.setVideoMaxDuration(30000);
                if (Build.MODEL.equalsIgnoreCase("vivo 1803")) {
                    camera.setVideoQuality(VideoQuality.LOWEST);
                } else {
                    camera.setVideoQuality(VideoQuality.MAX_480P);
                }
                camera.startCapturingVideo(file);
                onResumeProgressBar();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the JPEG bytes unchanged to a new file from setUpImageEditFile and returns that file.
     */
    public File writeToFile(byte[] data, String path) throws IOException {
        File photo = GeneralExtensionsKt.setUpImageEditFile(path);

        FileOutputStream fos = new FileOutputStream(photo.getPath());

        fos.write(data);
        fos.close();
        return photo;
    }


    private void startVideoRecording() {
        isActionUp = false;
        // On the first clip, the timer starts from now. Later clips shift startTime forward by the
        // gap since stopTime. For example, with startTime 1000, a stop at 5000 and a restart at
        // 9000, startTime becomes 5000, so the counter resumes at 4 s.
        if (camera.isStarted() && !isActionUp) {
            imgCapture.start();
            hideCameraControls();
            captureVideo();
            if (!isRestartVideo) {
                startTime = SystemClock.uptimeMillis();
            } else {
                startTime += SystemClock.uptimeMillis() - stopTime;
            }
            // A zero delay starts the counter on the next main-loop pass.
            customHandler.postDelayed(updateTimerThread, 0);
        }
        isSkipButtonLongPressed = true;
    }

    private void stopVideoRecording() {
        imgCapture.stop();
        ivClose.setEnabled(true);
        isActionUp = true;
        // Acts only while recording. The facing is recorded here, at stop time, while the clip's
        // path reaches arrFiles later in onVideoNew. Pausing the timer and the bar is also left to
        // onVideoNew.
        if (camera.isStarted() && llTimer.getVisibility() == View.VISIBLE) {
            showCameraControls();
            arrRecordedFromFront.add(camera.getFacing() == Facing.FRONT);
            camera.stopCapturingVideo();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        if (isSkipButtonLongPressed) {
            isSkipButtonLongPressed = false;
        }
    }

    /**
     * Showing llTimer here marks the recording state that onClick and stopVideoRecording check.
     */
    private void hideCameraControls() {
        llAddSound.setEnabled(false);
        ivClose.setEnabled(false);
        llTimer.setVisibility(View.VISIBLE);
        segmentedProgressBar.setVisibility(View.VISIBLE);
        ivDone.setVisibility(View.GONE);
        ivGallery.setVisibility(View.INVISIBLE);
        imgFlashOnOff.setVisibility(View.GONE);
        imgSwipeCamera.setVisibility(View.GONE);
    }

    private void showCameraControls() {
        ivDone.setVisibility(View.VISIBLE);
        ivGallery.setVisibility(View.VISIBLE);
        imgFlashOnOff.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the sound picker, the 30 s bar, camera audio and the idle controls, and stops the
     * timer. It does not touch arrFiles or arrRecordedFromFront, so callers clear those
     * themselves.
     */
    private void resetCameraControls() {

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        audioName = "";
        audioPath = "";

        llAddSound.setEnabled(true);
        ivAudio.setImageResource(R.drawable.ic_audio);
        txtAddSound.setTextColor(getResources().getColor(android.R.color.white));
        ivAudio.setColorFilter(ContextCompat.getColor(this, android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        isProgressBarFinish = false;
        isRestartVideo = false;
        segmentedProgressBar.reset();
        txtAddSound.setText("Add a Sound");
        segmentedProgressBar.enableAutoProgressView(30000);
        camera.setAudio(Audio.ON);
        ivDone.setVisibility(View.GONE);
        imgSwipeCamera.setVisibility(View.VISIBLE);
        ivGallery.setVisibility(View.VISIBLE);
        imgFlashOnOff.setVisibility(View.VISIBLE);
        if (customHandler != null) {
            customHandler.removeCallbacks(updateTimerThread);
            textCounter.clearComposingText();
            llTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs a non-null mediaPlayer. With no saved position, the old player is discarded and a
     * fresh one is prepared from audioPath and started. Otherwise the song seeks to the saved
     * position and continues.
     */
    private void playsong() {
        if (mpCurrentPosition <= 0) {
            mediaPlayer.stop();
            mediaPlayer.release();
            playPlayer(audioPath);
            mediaPlayer.start();
        } else {
            mediaPlayer.seekTo(mpCurrentPosition);
            mediaPlayer.start();
        }
    }

    /**
     * Prepares synchronously on the calling thread but does not start playback, which is left to
     * playsong when a clip begins. Failures are only printed.
     */
    private void playPlayer(String urlLocal) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(CameraActivity.this, Uri.parse(urlLocal));
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void loadInitialFragment() {
        startActivityForResult(new Intent(this, SongsActivity.class), resultCodeForSongs);
    }

/**
 * Concatenates the recorded clips in order into one MP4 on a background thread. count and the
 * movies array are fixed from arrFiles when the task is constructed.
 */
class VideoMerging extends AsyncTask<String, String, String> {
    Container out;
    List<Track> videoTrack = new LinkedList<>();
    List<Track> audioTrack = new LinkedList<>();
    int count = arrFiles.size();
    Movie[] movies = new Movie[count];
    Movie result = new Movie();
    File storagePath = null;
    FileOutputStream fos = null;
    Boolean isNeedToRotate = false;
    int videoIndex = 0;

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    /**
     * Parses each existing clip into a Movie. A NullPointerException from the parser marks the
     * batch as failed, and the method returns "Exception" after the loop, which onPostExecute
     * reports as clips being too short.
     */
    @Override
    protected String doInBackground(String... strings) {
        FileInputStream fis;
        try {
            for (int i = 0; i < count; i++) {
                File file = new File(arrFiles.get(i));
                if (file.exists()) {
                    fis = new FileInputStream(file);
                    FileChannel fc = fis.getChannel();
                    try {
                        movies[i] = MovieCreator.build(file.getAbsolutePath());
                        fis.close();
                        fc.close();
                    } catch (NullPointerException e) {
                        fis.close();
                        fc.close();
                        isExceptionOccur = true;
                    }
                }
            }

            if (isExceptionOccur) {
                isExceptionOccur = false;
                return "Exception";
            }

            // Sets isNeedToRotate if any clip came from the back camera.
            for (Boolean boo : arrRecordedFromFront) {
                if (!boo) {
                    isNeedToRotate = true;
                    break;
                }
            }
            // Front camera clips are rotated 270 degrees, back camera clips 90 degrees
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    // "soun" and "vide" are the MP4 handler types for audio and video tracks. Each
                    // video track takes its facing from the next index of arrRecordedFromFront.
                    // Tracks beyond that list's size keep their existing matrix.
                    if (t.getHandler().equals("soun")) {
                        audioTrack.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        if (videoIndex < arrRecordedFromFront.size()) {
                            if (arrRecordedFromFront.get(videoIndex)) {
                                TrackMetaData md = t.getTrackMetaData();
                                md.setMatrix(Matrix.ROTATE_270);
                            } else {
                                TrackMetaData trackMetaData = t.getTrackMetaData();
                                trackMetaData.setMatrix(Matrix.ROTATE_90);
                            }
                        }
                        videoTrack.add(t);
                        videoIndex++;
                    }
                }
            }
            // AppendTrack joins the tracks end to end in clip order. Clip audio is kept only when
            // no song is selected, because the song is added later by the trimmer.
            if (videoTrack.size() > 0) {
                result.addTrack(new AppendTrack(videoTrack.toArray(new Track[videoTrack.size()])));
            }
            if (mediaPlayer == null && audioTrack.size() > 0) {
                result.addTrack(new AppendTrack(audioTrack.toArray(new Track[audioTrack.size()])));
            }
            DefaultMp4Builder mp4 = new DefaultMp4Builder();
            out = mp4.build(result);

            // Without a sound, the output goes to the videos folder. With a sound, it goes to the
            // clips folder for the trimmer to process.
            if (txtAddSound.getText().toString().equalsIgnoreCase("Add a Sound")) {
                storagePath = GeneralExtensionsKt.setVideoFile(GeneralExtensionsKt.getLOCAL_PATH_FOR_VIDEOS());
            } else {
                storagePath = GeneralExtensionsKt.setVideoFile(GeneralExtensionsKt.getLOCAL_PATH_FOR_CLIPS_VIDEOS());
            }

            fos = new FileOutputStream(storagePath);
            FileChannel fc = fos.getChannel();
            fc.position(0);
            out.writeContainer(fc);
            fc.close();
            fos.close();
            // Clips are forgotten only after a successful write. IO failures are printed and still
            // return an empty string, so onPostExecute takes the normal path.
            arrFiles.clear();
            arrFiles = new ArrayList<>();
            return "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException er) {
            er.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onProgressUpdate(String... strings) {

    }

    /**
     * Decides the next screen from mediaPlayer before resetCameraControls releases it and sets it
     * to null. Reordering these steps would always send the video to the preview screen.
     */
    @Override
    protected void onPostExecute(String aVoid) {
        // On a parse failure, the only button resets both clip lists and the controls. The dialog
        // cannot be cancelled, so that reset cannot be skipped.
        if (!TextUtils.isEmpty(aVoid) && aVoid.equalsIgnoreCase("Exception")) {
            dismissDialog();
            new AlertDialog.Builder(CameraActivity.this)
                    .setMessage("Video clips are too short!!")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            arrFiles = new ArrayList<>();
                            arrRecordedFromFront = new ArrayList<>();
                            resetCameraControls();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SystemBar.hideBottomBar(CameraActivity.this);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return;
        }
        llAddSound.setEnabled(true);
        txtAddSound.setTextColor(getResources().getColor(android.R.color.white));
        ivAudio.setColorFilter(ContextCompat.getColor(CameraActivity.this, android.R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        dismissDialog();
        imgSwipeCamera.setVisibility(View.VISIBLE);
        segmentedProgressBar.enableAutoProgressView(30000);
        arrRecordedFromFront = new ArrayList<>();
        if (mediaPlayer != null) {
            // With a song, the trimmer receives the merged video as a Uri together with the song
            // details. Without one, the preview receives the plain path under request code 12.
            Intent intent = new Intent(CameraActivity.this, RingdroidEditActivity.class);
            intent.putExtra("intentType", 3);
            intent.putExtra("path", Uri.parse(storagePath.getAbsolutePath()));
            intent.putExtra("audioPath", audioPath);
            intent.putExtra("audioName", audioName);
            intent.putExtra("soundId", soundId);
            if (challengeId != null)
                intent.putExtra("challengeId", challengeId);
            startActivityForResult(intent, REQUEST_CODE_AUDIO_TRIMMER);
        } else {
            Intent intent = new Intent(CameraActivity.this, PreviewActivity.class);
            intent.putExtra("intentType", 3);
            intent.putExtra("path", storagePath.getAbsolutePath());
            if (challengeId != null)
                intent.putExtra("challengeId", challengeId);
            startActivityForResult(intent, 12);
        }
        resetCameraControls();
    }
}


/**
 * Counter runnable: it shows elapsed seconds since startTime modulo 60 as two digits. For example,
 * 12345 ms shows "12". It reposts itself with no delay, so it runs on every main-loop pass until
 * removed.
 */
private Runnable updateTimerThread = new Runnable() {

    public void run() {

        long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

        long updatedTime = timeInMilliseconds;
        Log.e("CameraActivity", "START TIME =====> " + startTime);
        Log.e("CameraActivity", "UPDATED TIME =====> " + updatedTime);

        int secs = (int) (updatedTime / 1000);
        secs = secs % 60;

        textCounter.setText(String.format("%02d", secs));
        customHandler.postDelayed(this, 0);

        // The repost above is queued first, so clearing every pending callback and message here
        // stops the loop once the counter reads 30.
        if (secs == 30) {
            customHandler.removeCallbacksAndMessages(null);
        }
    }

};

/**
 * Layout inflated by the base activity for this screen.
 */
@Override
public int getLayoutId() {
    return R.layout.activity_camera;
}

/**
 * Asks the base activity for a transparent status bar over the full-screen preview.
 */
@Override
public boolean isStatusBarTransparent() {
    return true;
}
}
