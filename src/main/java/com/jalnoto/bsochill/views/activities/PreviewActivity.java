/*
 * Previews media picked from the album or a recorded video path, shows it in a horizontal list,
 * and opens the selected item in an image editor or video trimmer inside the frame view. The list
 * mAlbumFiles is shared with the adapter, so every change to it is followed by a notify call, and
 * the adapter's selected position tells the save callbacks which entry to update. The send button
 * uploads right away, or when an image has unsaved edits it sets sendToUpload, asks the editor to
 * save, and onIconClick resumes the upload once the editor reports back. Uploading builds one
 * UploadObject per file, compressing images, and shows an UploadFragment on the back stack in
 * flContainer.
 */
package com.jalnoto.bsochill.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.gallery.sampleAlbum.Album;
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumFile;
import com.jalnoto.bsochill.models.appModels.UploadObject;
import com.jalnoto.bsochill.utils.GeneralExtensionsKt;
import com.jalnoto.bsochill.views.adapters.GalleryPreviewUriListAdapter;
import com.jalnoto.bsochill.views.fragments.UploadFragment;
import com.jalnoto.bsochill.views.fragments.imageEditor.EditImageFragment;
import com.jalnoto.bsochill.views.fragments.imageEditor.TrimmerFragment;
import com.jalnoto.bsochill.views.viewInterfaces.AddMoreFiles;
import com.jalnoto.bsochill.views.viewInterfaces.EditIconClickListener;
import com.jalnoto.bsochill.views.viewInterfaces.GetCompressedFilePath;
import com.jalnoto.bsochill.views.viewInterfaces.SaveImageListener;
import com.jalnoto.bsochill.views.viewInterfaces.SaveTrimListener;
import com.jalnoto.bsochill.views.viewInterfaces.UpdateUriList;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewActivity extends BaseAppCompatActivity implements View.OnClickListener, SaveImageListener, SaveTrimListener, EditIconClickListener, GetCompressedFilePath, UpdateUriList, AddMoreFiles {
    RecyclerView recyclerView;
    private static final int REQUEST_CODE_CHOOSE = 23;
    private GalleryPreviewUriListAdapter mGalleryPreviewListAdapter;
    /**
     * The adapter holds this same list instance, so the picker result, edits and deletions all
     * change the list in place and then notify the adapter.
     */
    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
    /**
     * Set only by onIconClick; while true, tapping another item or pressing send first forces the
     * current image to be saved.
     */
    public boolean isEdited = false;
    /**
     * Marks a save that was started by the send button, so onIconClick continues into the upload;
     * uploadData clears it whether it succeeds or fails.
     */
    private boolean sendToUpload = false;
    private int intentType = 0;
    /**
     * Stays null unless the "challengeId" extra is present; it is forwarded unchanged to the
     * UploadFragment.
     */
    private Integer challengeId = null;
    /**
     * Defaults to 1, is overwritten by the "fromCamera" extra, and openMultiSelect sets it to 2;
     * the value is passed through to the UploadFragment.
     */
    private Integer isCameraImage = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    public void init() {

        // The list is handed to the adapter before it has any items; the click callback routes
        // taps through handleItemClick so the unsaved-edit check runs first.
        mGalleryPreviewListAdapter = new GalleryPreviewUriListAdapter(this, mAlbumFiles);
        mGalleryPreviewListAdapter.setAddMoreFiles(this);
        mGalleryPreviewListAdapter.setOnUpdateUriList(this);
        mGalleryPreviewListAdapter.setOnPositionClicked((albumFile, position) -> {
            handleItemClick(albumFile, position);
        });
        recyclerView = findViewById(R.id.rcv_selected);
        recyclerView.setAdapter(mGalleryPreviewListAdapter);
        if (getIntent() != null) {
            if (getIntent().hasExtra("challengeId"))
                challengeId = getIntent().getIntExtra("challengeId", -1);
            if (getIntent().hasExtra("type")) {
                intentType = getIntent().getIntExtra("type", 0);
            }
            if (getIntent().hasExtra("fromCamera")) {
                isCameraImage = getIntent().getIntExtra("fromCamera", 1);
            }

            if (getIntent().hasExtra("intentType")) {
                int type = getIntent().getIntExtra("intentType", 0);
                // Value 2 opens the album picker and value 3 previews one video from the "path"
                // extra; any other value leaves the list empty and the frame unset.
                if (type == 2) {
                    openMultiSelect();
                } else if (type == 3) {
                    // a single recorded video passed in by path
                    AlbumFile albumFile = new AlbumFile();
                    String path = getIntent().getStringExtra("path");
                    albumFile.setPath(path);
                    albumFile.setMimeType(getMimeType(path));
                    albumFile.setMediaType(2);
                    // The duration is stored in whole seconds, since getDuration truncates
                    // milliseconds.
                    albumFile.setDuration(getDuration(Uri.parse(path)));
                    mAlbumFiles.add(albumFile);
                    mGalleryPreviewListAdapter.notifyDataSetChanged();
                    addFragmentVideo(getIntent().getStringExtra("path"));
                }
            }
        }
    }

    private void handleItemClick(AlbumFile albumFile, int position) {
        // The positive button saves with sendToUpload cleared, so no upload follows, and the
        // tapped item is not opened; the user has to tap it again after saving.
        if (isEdited) {
            new AlertDialog.Builder(this)
                    .setTitle("Edit")
                    .setMessage("Please save the image before proceeding.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        sendToUpload = false;
                        saveCurrentImage();
                    })
                    .show();
        } else {
            mGalleryPreviewListAdapter.setSelectedPosition(position);
            mGalleryPreviewListAdapter.notifyDataSetChanged();
            String mimeType = getMimeType(albumFile.getPath());
            // Types not listed here select the item but leave the frame showing the previous
            // fragment.
            switch (mimeType) {
                case "image/png":
                case "image/jpeg":
                case "image/webp":
                    addFragmentImage(albumFile.getPath());
                    break;
                case "video/mp4":
                case "video/*":
                case "video/quicktime":
                    addFragmentVideo(albumFile.getPath());
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openMultiSelect() {
        isCameraImage = 2;
        selectAlbum();
    }

    private void selectAlbum() {
        // The current list is passed as the checked list, so reopening the picker through addMore
        // starts from what is already chosen.
        Album.album(this).multipleChoice().columnCount(3).selectCount(1).camera(false)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Integer.MAX_VALUE)
                .cameraVideoLimitBytes(Integer.MAX_VALUE)
                .checkedList(mAlbumFiles)
                .onResult(result -> {
                    // The picker result replaces the whole list rather than adding to it, and the
                    // first entry is then opened for editing.
                    mAlbumFiles.clear();
                    mAlbumFiles.addAll(result);
                    mGalleryPreviewListAdapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(result.size());
                    if (mAlbumFiles.size() > 0) {
                        String mimeType = mAlbumFiles.get(0).getMimeType();
                        switch (mimeType) {
                            case "image/png":
                            case "image/jpeg":
                            case "image/webp":
                                addFragmentImage(mAlbumFiles.get(0).getPath());
                                break;
                            case "video/mp4":
                            case "video/*":
                            case "video/quicktime":
                                addFragmentVideo(mAlbumFiles.get(0).getPath());
                                break;
                        }
                    } else {
                        // An empty result closes the activity, because there is nothing to
                        // preview.
                        finish();
                    }
                })
                .onCancel(result -> {
                    // Cancelling closes the activity only when nothing has been chosen yet; a
                    // cancelled addMore keeps the current selection.
                    if (mAlbumFiles.size() == 0)
                        finish();
                }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            if (isEdited) {
                sendToUpload = true;
                saveCurrentImage();
            } else {
                sendToUpload();
            }
        }
    }

    private void sendToUpload() {
        // Any video pauses the trimmer's player before uploading; one that is too long blocks the
        // whole upload with a toast and leaves the screen as it is.
        if (containsVideo()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
            if (fragment instanceof TrimmerFragment) {
                ((TrimmerFragment) fragment).pauseVideoPLayer();
            }
            if (isLongVideo()) GeneralExtensionsKt.showToast("One of your video is more than specified limit", this);
            else {
                uploadData();
            }
        } else {
            uploadData();
        }
    }

    private boolean isLongVideo() {
        // A single file is checked against a limit that depends on the membership type. For
        // example, a 35-second video with type 1 exceeds 32 and is rejected, while with type 2 it
        // passes. Membership types other than 1, 2, 3 and 5 never count as long. With several
        // files, every video is held to the 32-second limit, whatever the membership.
        if (mAlbumFiles.size() <= 1) {
            int duration = getDuration(Uri.parse(mAlbumFiles.get(0).getPath()));
            return (getUserPreferences().getDeviceData().getMembershipTypeID() == 1 && duration > 32) ||
                    (getUserPreferences().getDeviceData().getMembershipTypeID() == 2 && duration > 122) ||
                    (getUserPreferences().getDeviceData().getMembershipTypeID() == 3 && duration > 302) ||
                    (getUserPreferences().getDeviceData().getMembershipTypeID() == 5 && duration > 302);
        } else {
            for (AlbumFile albumFile : mAlbumFiles) {
                int duration = getDuration(Uri.parse(albumFile.getPath()));
                if (duration > 32) return true;
            }
        }
        return false;
    }

    private void uploadData() {
        // Videos keep their original path, while images are compressed to a new file and that
        // file's path is uploaded; the second constructor argument is true for images.
        ArrayList<UploadObject> stories = new ArrayList<>();
        for (AlbumFile albumFile : mAlbumFiles) {
            if (isVideo(albumFile)) {
                stories.add(new UploadObject(albumFile.getPath(), !isVideo(albumFile)));
            } else {
                File compressedFile = null;
                try {
                    compressedFile = new Compressor(this).compressToFile(new File(albumFile.getPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    GeneralExtensionsKt.showToast("Could not prepare the image, please try again", this);
                    sendToUpload = false;
                    return;
                }
                UploadObject uploadObject = new UploadObject(compressedFile.getPath(), !isVideo(albumFile));
                stories.add(uploadObject);
            }
        }
        UploadFragment uploadFragment;
        // A single file uses the single-object factory and anything else uses the list overload.
        if (stories.size() == 1) {
            uploadFragment = UploadFragment.Companion.newInstance(stories.get(0));
        } else {
            uploadFragment = UploadFragment.Companion.newInstance(stories);
        }
        // Back presses inside the upload screen go through this activity's onBackPressed, which
        // uses the back-stack count to decide what to do.
        uploadFragment.setHandleBackClick(this::onBackPressed);
        uploadFragment.setChallengeId(challengeId);
        uploadFragment.setCameraImage(isCameraImage);
        GeneralExtensionsKt.addSlidingFragmentBackStack(getSupportFragmentManager(), uploadFragment, "upload Story", R.id.flContainer);
        sendToUpload = false;
    }

    private boolean containsVideo() {
        for (AlbumFile albumFile : mAlbumFiles) {
            if (isVideo(albumFile)) return true;
        }
        return false;
    }

    private boolean isVideo(AlbumFile albumFile) {
        // These three types must match the video cases in handleItemClick and selectAlbum, or an
        // item could be uploaded as a video but never opened in the trimmer.
        return albumFile.getMimeType().equals("video/mp4") || albumFile.getMimeType().equals("video/quicktime") || albumFile.getMimeType().equals("video/*");
    }

    @Override
    public void onSave(String path) {
        // The selected position is the entry the editor was opened for, and its path is replaced
        // so that a later upload uses the edited file.
        AlbumFile albumFile = mAlbumFiles.get(mGalleryPreviewListAdapter.getSelectedPosition());
        albumFile.setPath(path);
        mAlbumFiles.set(mGalleryPreviewListAdapter.getSelectedPosition(), albumFile);
        mGalleryPreviewListAdapter.notifyItemChanged(mGalleryPreviewListAdapter.getSelectedPosition());
    }

    @Override
    public void onTrimSave(String path) {
        System.out.println("path of video =" + Uri.parse(path).getPath());
        AlbumFile albumFile = mAlbumFiles.get(mGalleryPreviewListAdapter.getSelectedPosition());
        albumFile.setPath(path);
        mAlbumFiles.set(mGalleryPreviewListAdapter.getSelectedPosition(), albumFile);
        mGalleryPreviewListAdapter.notifyItemChanged(mGalleryPreviewListAdapter.getSelectedPosition());
        // The trimmer is reloaded with the trimmed file only if it is still the fragment shown in
        // the frame.
        if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof TrimmerFragment) {
            ((TrimmerFragment) getSupportFragmentManager().findFragmentById(R.id.frame)).updateFrag(path);
        }
    }

    @Override
    public void onIconClick(Boolean isEdit) {
        // The editor reports whether the image has unsaved changes; if the send button started the
        // save, the upload continues from here without checking isEdited again.
        isEdited = isEdit;
        if (sendToUpload) {
            sendToUpload();
        }
    }

    @Override
    public void compressedString(String filePath) {
        // A null path is ignored and no upload starts; otherwise the selected entry takes the
        // compressed path and the upload begins.
        if (filePath != null) {
            AlbumFile albumFile = mAlbumFiles.get(mGalleryPreviewListAdapter.getSelectedPosition());
            albumFile.setPath(filePath);
            mAlbumFiles.set(mGalleryPreviewListAdapter.getSelectedPosition(), albumFile);
            mGalleryPreviewListAdapter.notifyItemChanged(mGalleryPreviewListAdapter.getSelectedPosition());
            sendToUpload();
        }
    }

    private void saveCurrentImage() {
        // Requires the frame to hold an EditImageFragment, which holds whenever isEdited is true,
        // since only the image editor is given this activity as its edit-icon listener.
        EditImageFragment fragment = ((EditImageFragment) getSupportFragmentManager().findFragmentById(R.id.frame));
        fragment.saveImage();
    }

    public String getMimeType(String url) {
        String type = null;
        // The extension is taken from the last dot, so "/sdcard/a.JPG" gives ".JPG", then "JPG",
        // and after lowercasing the result is "image/jpeg". An extension unknown to MimeTypeMap
        // gives null.
        String extension = url.substring(url.lastIndexOf("."));
        extension = MimeTypeMap.getFileExtensionFromUrl(extension);
        if (extension != null && !extension.isEmpty()) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    public void addFragmentImage(String filePath) {
        EditImageFragment editImageFragment = EditImageFragment.newInstance(filePath);
        editImageFragment.setSaveListener(this);
        editImageFragment.setEditIconClickListener(this);
        // The frame holds one fragment at a time; replacing it with state loss lets the swap run
        // even from callbacks that arrive after state has been saved.
        GeneralExtensionsKt.replaceFragmentWithStateLoss(getSupportFragmentManager(), editImageFragment, "Edit Fragment", R.id.frame);
    }

    public void addFragmentVideo(String filePath) {
        // The trimmer is also given the number of selected files.
        TrimmerFragment trimmerFragment = TrimmerFragment.newInstance(filePath, mAlbumFiles.size());
        trimmerFragment.setTrimListener(this);
        GeneralExtensionsKt.replaceFragmentWithStateLoss(getSupportFragmentManager(), trimmerFragment, "trimmer fragment", R.id.frame);
    }

    public int getDuration(Uri uri) {
        int mVideoDuration = 0;
        // MediaPlayer.create returns null when the file cannot be opened, in which case the
        // duration is 0 and the file never counts as long.
        MediaPlayer mp = MediaPlayer.create(this, uri);

        if (mp != null) {
            mVideoDuration = mp.getDuration();
            mp.release();
        }

        // The division truncates, so 32999 ms becomes 32 seconds, which passes the 32-second
        // check.
        return mVideoDuration / 1000;
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry the top one is popped; with exactly one, the
        // UploadFragment in flContainer handles back itself; with none, the activity closes with
        // RESULT_CANCELED.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
            if (fragment instanceof UploadFragment) ((UploadFragment) fragment).onBackPressHandle();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void deleteUri(int index) {
        // An index outside the list is ignored.
        if (index < mAlbumFiles.size()) {
            mAlbumFiles.remove(index);
            mGalleryPreviewListAdapter.notifyDataSetChanged();
            if (mAlbumFiles.isEmpty()) {
                finish();
            } else {
                // When the last entry was removed, the new last entry is shown. For example,
                // deleting index 2 from three files leaves two, so index 1 is opened; otherwise
                // the entry that moved into the deleted index is shown.
                if (mAlbumFiles.size() == index) index = index - 1;
                if (isVideo(mAlbumFiles.get(index))) {
                    addFragmentVideo(mAlbumFiles.get(index).getPath());
                } else {
                    addFragmentImage(mAlbumFiles.get(index).getPath());
                }
            }
        }
    }

    @Override
    public void addMore() {
        // Reopens the picker, whose result replaces the list and reopens the first file.
        selectAlbum();
    }
}
