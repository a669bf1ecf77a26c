package com.jalnoto.bsochill.utils

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.jalnoto.bsochill.views.viewInterfaces.FragmentSongCallBack
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack
import java.io.File

/**
 * Downloads a sound as DownloadTask does and hands its path to the SongCallBack; a failed
 * download is reported as a toast. It starts at once.
 */
class DownloadAudioTask(context: Context, url: String?, soundId: Int, callback: SongCallBack, progressBar: ProgressBar?, progressText: TextView?) {

    init {
        DownloadTask(context, url ?: "", soundId, object : FragmentSongCallBack {
            override fun FragmentGetSong(path: String?, error: Boolean?) {
                if (path != null) callback.getSong(path, File(path).nameWithoutExtension, soundId)
                else showToast("Download failed", context)
            }
        }, progressBar, progressText)
    }
}
