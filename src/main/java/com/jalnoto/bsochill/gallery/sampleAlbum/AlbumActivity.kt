/*
 * Reads the pending Album.request on create, queries the image and video tables, and keeps its own
 * copy of the checked list, which toggle edits and the holders read for their order numbers. Done
 * hands a copy of that list to the result action, and Back hands the caller's original list to the
 * cancel action. Both go through leave, which clears Album.request before running the action.
 */
package com.jalnoto.bsochill.gallery.sampleAlbum

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.utils.getMimeType

/**
 * The picker screen of [Album]: a grid of the device's images and videos from MediaStore, newest
 * first, after any checked file that MediaStore lacks (an edited copy, say). Tapping checks or
 * unchecks a file, up to the request's selectCount; Done hands the checked files to onResult.
 */
class AlbumActivity : AppCompatActivity() {
    private lateinit var request: Album.Choice
    /**
     * The working selection; request.checked stays as the caller gave it, so Back can return it
     * unchanged.
     */
    private lateinit var checked: ArrayList<AlbumFile>
    private val files = ArrayList<AlbumFile>()
    private lateinit var count: TextView
    private val adapter = MediaAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the process was restarted the caller's actions are gone: nothing to pick for.
        request = Album.request ?: return finish()
        checked = ArrayList(request.checked)
        setContentView(R.layout.activity_album_picker)
        // Each entry pairs a file with its date added, which is used only for sorting.
        val media = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_IMAGE) +
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_VIDEO)
        // Files are matched by path, so a checked file that MediaStore also has appears once, in
        // date order.
        files.addAll(checked.filter { file -> media.none { it.second.path == file.path } })
        files.addAll(media.sortedByDescending { it.first }.map { it.second })
        count = findViewById(R.id.albumCount)
        findViewById<View>(R.id.albumDone).setOnClickListener { leave(request.result, ArrayList(checked)) }
        val grid = findViewById<RecyclerView>(R.id.albumGrid)
        grid.layoutManager = GridLayoutManager(this, request.columnCount)
        grid.adapter = adapter
        showCount()
    }

    override fun onBackPressed() {
        leave(request.cancel, request.checked)
    }

    /**
     * Album.request is cleared before the action runs, so an action that starts a new picker keeps
     * the request it sets.
     */
    private fun leave(action: Action<ArrayList<AlbumFile>>?, list: ArrayList<AlbumFile>) {
        Album.request = null
        finish()
        action?.onAction(list)
    }

    /** The files of one MediaStore table with their date added. */
    private fun query(uri: Uri, mediaType: Int): List<Pair<Long, AlbumFile>> {
        val columns = arrayListOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED)
        if (mediaType == AlbumFile.TYPE_VIDEO) columns.add(MediaStore.Video.VideoColumns.DURATION)
        val list = ArrayList<Pair<Long, AlbumFile>>()
        // Without a cursor the list stays empty.
        contentResolver.query(uri, columns.toTypedArray(), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val file = AlbumFile()
                // Column indexes follow the columns list: 0 path, 1 MIME type, 2 date added, 3
                // duration for videos only. A row without a path is skipped.
                file.path = cursor.getString(0) ?: continue
                // MediaStore may not know a file's type: its name tells it, as the preview needs one.
                file.mimeType = cursor.getString(1) ?: getMimeType(file.path!!)
                file.mediaType = mediaType
                // MediaStore gives the duration in milliseconds and whole seconds are kept, e.g.
                // 125400 becomes 125.
                if (mediaType == AlbumFile.TYPE_VIDEO) file.duration = cursor.getLong(3) / 1000
                list.add(cursor.getLong(2) to file)
            }
        }
        return list
    }

    private fun toggle(file: AlbumFile) {
        // Matched by path, as the checked files may be separate objects from the grid's.
        val index = checked.indexOfFirst { it.path == file.path }
        when {
            index >= 0 -> checked.removeAt(index)
            // At the limit a new file is refused with a toast and nothing is redrawn; unchecking
            // still works.
            checked.size >= request.selectCount -> {
                Toast.makeText(this, String.format(Album.getAlbumConfig().locale, "You can choose up to %d", request.selectCount), Toast.LENGTH_SHORT).show()
                return
            }
            else -> checked.add(file)
        }
        // The order numbers of the other checked files may have moved.
        adapter.notifyDataSetChanged()
        showCount()
    }

    private fun showCount() {
        count.text = String.format(Album.getAlbumConfig().locale, "%d / %d", checked.size, request.selectCount)
    }

    private inner class MediaAdapter : RecyclerView.Adapter<MediaHolder>() {
        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_album_media, parent, false)
            // Square cells: the screen width split over the columns, e.g. 1080 pixels over 2
            // columns gives 540.
            view.layoutParams.height = resources.displayMetrics.widthPixels / request.columnCount
            return MediaHolder(view)
        }

        override fun onBindViewHolder(holder: MediaHolder, position: Int) = holder.bind(files[position])
    }

    private inner class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.albumImage)
        private val check: TextView = view.findViewById(R.id.albumCheck)
        private val duration: TextView = view.findViewById(R.id.albumDuration)

        fun bind(file: AlbumFile) {
            Album.getAlbumConfig().albumLoader.load(image, file)
            val index = checked.indexOfFirst { it.path == file.path }
            // The label is the file's 1-based place in the checked list, empty when it is
            // unchecked.
            check.text = if (index >= 0) (index + 1).toString() else ""
            check.setBackgroundColor(if (index >= 0) Color.parseColor("#7C4DFF") else Color.parseColor("#66000000"))
            duration.visibility = if (file.mediaType == AlbumFile.TYPE_VIDEO) View.VISIBLE else View.GONE
            // Minutes and zero-padded seconds, e.g. 125 seconds shows 2:05.
            duration.text = String.format(Album.getAlbumConfig().locale, "%d:%02d", file.duration / 60, file.duration % 60)
            itemView.setOnClickListener { toggle(file) }
        }
    }
}
