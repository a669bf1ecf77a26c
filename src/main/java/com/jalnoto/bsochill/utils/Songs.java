package com.jalnoto.bsochill.utils;

/**
 * A song on the device, as the songs list shows it. Durations are milliseconds, as text.
 */
public class Songs {
    public String mSongsName;
    public String mArtistName;
    public String mAlbumId;
    public String mDuration;
    public String mPath;

    public Songs(String mSongsName, String mArtistName, String mAlbumId, String mDuration, String mPath) {
        this.mSongsName = mSongsName;
        this.mArtistName = mArtistName;
        this.mAlbumId = mAlbumId;
        this.mDuration = mDuration;
        this.mPath = mPath;
    }

    public String getpath() {
        return mPath;
    }

    public String getsongName() {
        return mSongsName;
    }
}
