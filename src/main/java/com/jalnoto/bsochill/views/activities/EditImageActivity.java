/*
 * Hosts the image editor and, when the user sends, compresses the current image and opens the
 * upload screen on the back stack. init reads the intent extras once and attaches this activity as
 * the editor's save and icon listener. The isEdited and sendToUpload flags link the send button to
 * those editor callbacks: a send with unsaved edits asks the editor to save, and the upload runs
 * later from onIconClick. onSave replaces imagePath, so the compression afterwards reads the
 * edited file. Back first unwinds the upload screen's back stack and only then cancels the
 * activity.
 */
package com.jalnoto.bsochill.views.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.models.appModels.UploadObject;
import com.jalnoto.bsochill.utils.GeneralExtensionsKt;
import com.jalnoto.bsochill.views.fragments.UploadFragment;
import com.jalnoto.bsochill.views.fragments.imageEditor.EditImageFragment;
import com.jalnoto.bsochill.views.viewInterfaces.EditIconClickListener;
import com.jalnoto.bsochill.views.viewInterfaces.SaveImageListener;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

/**
 * Shows the photo CameraActivity just took in the image editor, then hands it, compressed, to
 * UploadFragment. Extras: "ImagePath", "fromCamera" (1 camera, 2 gallery) and, inside a
 * challenge, "challengeId". Back with nothing on top cancels.
 */
public class EditImageActivity extends BaseAppCompatActivity implements View.OnClickListener, SaveImageListener, EditIconClickListener {
    private String imagePath;
    /**
     * Stays null when the intent has no challenge extra, and is passed as it is to the upload
     * screen.
     */
    private Integer challengeId = null;
    private Integer isCameraImage = 1;
    /**
     * Set from the editor through onIconClick; it decides whether a send must save first.
     */
    private boolean isEdited = false;
    /**
     * Raised by onClick while a save is pending and cleared as the first step of sendToUpload, so
     * each send runs at most one upload.
     */
    private boolean sendToUpload = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_image;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    public void init() {
        imagePath = getIntent().getStringExtra("ImagePath");
        // The hasExtra check keeps challengeId null when the extra is absent, instead of storing
        // the -1 fallback.
        if (getIntent().hasExtra("challengeId"))
            challengeId = getIntent().getIntExtra("challengeId", -1);
        // A missing extra counts as a camera photo (1).
        isCameraImage = getIntent().getIntExtra("fromCamera", 1);
        findViewById(R.id.send).setOnClickListener(this);
        EditImageFragment editImageFragment = EditImageFragment.newInstance(imagePath);
        editImageFragment.setSaveListener(this);
        editImageFragment.setEditIconClickListener(this);
        GeneralExtensionsKt.replaceFragmentWithStateLoss(getSupportFragmentManager(), editImageFragment, "Edit Fragment", R.id.frame);
    }

    @Override
    public void onClick(View v) {
        // Unsaved edits are saved first; onIconClick goes on to the upload once the editor is done.
        if (isEdited) {
            sendToUpload = true;
            ((EditImageFragment) getSupportFragmentManager().findFragmentById(R.id.frame)).saveImage();
        } else {
            sendToUpload();
        }
    }

    /**
     * Compresses the file at imagePath as it is at call time. If compression throws, a toast is
     * shown and no upload screen opens, but the flag is already cleared, so the user must tap send
     * again.
     */
    private void sendToUpload() {
        sendToUpload = false;
        File compressedFile;
        try {
            compressedFile = new Compressor(this).compressToFile(new File(imagePath));
        } catch (IOException e) {
            GeneralExtensionsKt.showToast("Image can't be saved", this);
            return;
        }
        // The upload works on the compressed copy, not on the file the editor wrote.
        UploadFragment uploadFragment = UploadFragment.Companion.newInstance(new UploadObject(compressedFile.getPath(), true));
        // Back inside the upload screen is routed to this activity's onBackPressed, so both paths
        // share one back-stack rule.
        uploadFragment.setHandleBackClick(this::onBackPressed);
        uploadFragment.setChallengeId(challengeId);
        uploadFragment.setCameraImage(isCameraImage);
        GeneralExtensionsKt.addSlidingFragmentBackStack(getSupportFragmentManager(), uploadFragment, "upload Story", R.id.flContainer);
    }

    @Override
    public void onSave(String path) {
        imagePath = path;
    }

    @Override
    public void onIconClick(Boolean isEdit) {
        isEdited = isEdit;
        if (sendToUpload) {
            sendToUpload();
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more entries the top one is popped at once. With exactly one, the upload
        // screen handles back itself. With none, the activity closes as cancelled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
            if (fragment instanceof UploadFragment) ((UploadFragment) fragment).onBackPressHandle();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
