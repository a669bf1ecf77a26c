package com.jalnoto.bsochill.views.customViews.trimmer.interfaces;

/** Told when K4LVideoTrimmer's video is ready to play. */
public interface OnK4LVideoListener {

    void onVideoPrepared();
}
