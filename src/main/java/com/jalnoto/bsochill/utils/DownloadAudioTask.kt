package com.jalnoto.bsochill.utils

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.jalnoto.bsochill.views.viewInterfaces.SongCallBack
import java.io.File
import java.net.URL

/**
 * Downloads a sound to BSoChill/Audios/Song<id>.m4a on shared storage and hands its path to the
 * callback on the main thread. It starts at once; a failed download is reported as a toast.
 */
class DownloadAudioTask(context: Context, url: String, soundId: Int, callback: SongCallBack) {

    init {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val file = File(Environment.getExternalStorageDirectory().toString() + "/BSoChill/Audios", "Song$soundId.m4a")
            try {
                file.parentFile?.mkdirs()
                val part = File(file.parentFile, file.name + ".part")
                URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                part.renameTo(file)
                handler.post { callback.getSong(file.absolutePath, file.nameWithoutExtension, 0) }
            } catch (e: Exception) {
                handler.post { showToast(e.localizedMessage, context) }
            }
        }.start()
    }
}
