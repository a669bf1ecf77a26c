package com.jalnoto.bsochill.utils

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.jalnoto.bsochill.views.viewInterfaces.FragmentSongCallBack
import java.io.File
import java.net.URL

/**
 * Downloads a sound to BSoChill/Audios/Song<id>.m4a on shared storage, showing its progress,
 * and reports the file (or an error) to the callback on the main thread. It starts at once.
 */
class DownloadTask(
    private val context: Context,
    private val url: String,
    private val soundId: Int,
    private val callback: FragmentSongCallBack?,
    private val progressBar: ProgressBar?,
    private val progressText: TextView?
) {
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var cancelled = false

    init {
        progressBar?.visibility = View.VISIBLE
        Thread {
            val file = File(Environment.getExternalStorageDirectory().toString() + "/BSoChill/Audios", "Song$soundId.m4a")
            val done = try {
                download(url, file) { percent -> handler.post { progressBar?.progress = percent; progressText?.text = "$percent%" } }
                !cancelled
            } catch (e: Exception) {
                File(file.parentFile, file.name + ".part").delete()
                false
            }
            if (!cancelled) handler.post { callback?.FragmentGetSong(if (done) file.absolutePath else null, !done) }
        }.start()
    }

    fun cancel() {
        cancelled = true
    }

    /**
     * Writes the URL's bytes to a temporary file beside [file] and renames it once complete, so a
     * broken download never stands as a sound.
     */
    private fun download(url: String, file: File, progress: (Int) -> Unit) {
        file.parentFile?.mkdirs()
        val part = File(file.parentFile, file.name + ".part")
        val connection = URL(url).openConnection()
        val length = connection.contentLength
        connection.getInputStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var total = 0L
                while (!cancelled) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    total += read
                    if (length > 0) progress((total * 100 / length).toInt())
                }
            }
        }
        if (cancelled || !part.renameTo(file)) part.delete()
    }
}
