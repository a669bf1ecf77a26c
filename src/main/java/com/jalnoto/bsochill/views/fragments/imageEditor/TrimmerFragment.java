/*
 * Lets the user trim a video to a length cap, then passes the resulting file path to a
 * SaveTrimListener. newInstance stores the path and list size as arguments. init reads them, picks
 * the cap in seconds, and calls trimVideo, which configures the K4LVideoTrimmer and registers this
 * fragment as its trim and video listener. A non-cancelable progress dialog is shown while
 * trimming and closed when getResult, getCompressedPath or onError runs. setTrimListener must be
 * called before a result arrives, because the path is handed straight to trimListener.
 */
package com.jalnoto.bsochill.views.fragments.imageEditor;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.views.customViews.trimmer.interfaces.OnK4LVideoListener;
import com.jalnoto.bsochill.views.customViews.trimmer.interfaces.OnTrimVideoListener;
import com.jalnoto.bsochill.views.customViews.trimmer.view.K4LVideoTrimmer;
import com.jalnoto.bsochill.views.fragments.BaseFragment;
import com.jalnoto.bsochill.views.viewInterfaces.GetCompressedFile;
import com.jalnoto.bsochill.views.viewInterfaces.SaveTrimListener;

public class TrimmerFragment extends BaseFragment implements OnTrimVideoListener, OnK4LVideoListener, View.OnClickListener, GetCompressedFile {

    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;

    /**
     * Cap in seconds. It stays 30 when the list holds more than one item, when there is no device
     * data, or when the membership type is not 1, 2, 3 or 5.
     */
    private int trimDuration = 30;

    private Uri trimUri;

    private Integer listSize;

    public SaveTrimListener trimListener;

    private TextView ivSave;

    public static TrimmerFragment newInstance(String path, int size) {

        Bundle args = new Bundle();
        args.putString("uri", path);
        args.putInt("listSize", size);

        TrimmerFragment fragment = new TrimmerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindViews(View view) {

        mVideoTrimmer = view.findViewById(R.id.timeLine);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getActivity().getString(R.string.trimming_progress));
        view.findViewById(R.id.ivSave).setOnClickListener(this);
        view.findViewById(R.id.cancelBTN).setOnClickListener(this);

        ivSave = view.findViewById(R.id.ivSave);
    }

    @Override
    public void init() {

        Bundle bundle = getArguments();

        trimUri = Uri.parse(bundle.getString("uri"));
        listSize = bundle.getInt("listSize");

        // Only a single video gets a membership-based cap. For example, a list size of 3 gives 30
        // seconds, while a single video with membership type 2 gives 120.
        if (listSize > 1)
            trimDuration = 30;
        else {
            if (getDeviceData() != null)
                switch (getDeviceData().getMembershipTypeID()) {
                    case 1: {
                        trimDuration = 30;
                        break;
                    }
                    case 2: {
                        trimDuration = 120;
                        break;
                    }
                    case 3: {
                        trimDuration = 300;
                        break;
                    }
                    case 5: {
                        trimDuration = 300;
                    }
                }
        }

        trimVideo();
    }

    public void trimVideo() {
        // getDuration returns milliseconds, and integer division turns that into whole seconds
        // (125400 becomes 125). A video that cannot be opened yields 0.
        int duration = getDuration(trimUri) / 1000;
        Log.e("tg", "maxDuration = " + duration);
        // A clip within the cap uses its own length as the maximum and hides the save button. For
        // example, a 90 s clip under a 120 s cap gets a maximum of 90. A 200 s clip gets a maximum
        // of 120 and a visible save button.
        if (duration <= trimDuration) {
            ivSave.setVisibility(View.INVISIBLE);
            mVideoTrimmer.setMaxDuration(duration);
        } else {
            ivSave.setVisibility(View.VISIBLE);
            mVideoTrimmer.setMaxDuration(trimDuration);
        }
        mVideoTrimmer.setOnTrimVideoListener(this);
        mVideoTrimmer.setOnK4LVideoListener(this);
        mVideoTrimmer.setVideoURI(trimUri);
        mVideoTrimmer.setVideoInformationVisibility(true);
    }

    @Override
    public void onVideoPrepared() {
        getActivity().runOnUiThread(() -> {

        });
    }

    @Override
    public void onTrimStarted() {
        Log.e("TrimmerFrag", "onTrimStarted: ");
        mProgressDialog.show();
    }

    @Override
    public void getResult(Uri uri) {
        // Posting to the UI thread keeps the dialog dismissal and the listener call there,
        // whichever thread delivers the result.
        getActivity().runOnUiThread(() -> {
            mProgressDialog.dismiss();

            trimListener.onTrimSave(uri.getPath());

        });
    }

    @Override
    public void cancelAction() {
        // Finishes the whole hosting activity, not just this fragment.
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        getActivity().finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        getActivity().runOnUiThread(() -> {
            handleStringError(message);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trimmer;
    }

    public int getDuration(Uri uri) {
        int duration;
        // MediaPlayer.create returns null when it cannot prepare the source. The player is
        // released right after its duration is read.
        MediaPlayer mp = MediaPlayer.create(getActivity(), uri);

        if(mp != null) {
            duration = mp.getDuration();
            mp.release();
        } else {
            duration = 0;
        }

        return duration;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing, so it does not outlive the fragment's activity.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public void setTrimListener(SaveTrimListener trimListener) {
        this.trimListener = trimListener;
    }

    public void updateFrag(String newUri) {
        // The new clip is checked against the existing trimDuration; the membership cap is not
        // recomputed.
        trimUri = Uri.parse(newUri);
        trimVideo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBTN:
                mVideoTrimmer.onCancelClicked();
                break;
            case R.id.ivSave:
                mVideoTrimmer.onSaveClicked();
                break;
        }
    }

    @Override
    public void getCompressedPath(String path) {
        mProgressDialog.dismiss();
        // A null path counts as a failed save and shows an error instead of notifying the
        // listener.
        if (path != null)
            trimListener.onTrimSave(path);
        else
            handleStringError("Video cant be saved");
    }

    public void startTrim() {
        // Runs the same save step as the ivSave button, so the host can start a trim without a
        // click.
        mVideoTrimmer.onSaveClicked();
    }

    public void pauseVideoPLayer() {
        mVideoTrimmer.stopVideo();
    }
}
