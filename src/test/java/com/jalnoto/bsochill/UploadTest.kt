package com.jalnoto.bsochill

import android.Manifest
import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.coremedia.iso.IsoFile
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.util.Matrix
import com.jalnoto.bsochill.gallery.sampleAlbum.AlbumActivity
import com.jalnoto.bsochill.models.appModels.UploadObject
import com.jalnoto.bsochill.schedulers.UploadPostJob
import com.jalnoto.bsochill.utils.LOCAL_PATH_FOR_CLIPS_VIDEOS
import com.jalnoto.bsochill.views.activities.CameraActivity
import com.jalnoto.bsochill.views.activities.EditImageActivity
import com.jalnoto.bsochill.views.activities.HomeActivity
import com.jalnoto.bsochill.views.activities.PreviewActivity
import com.jalnoto.bsochill.views.activities.SongsActivity
import com.jalnoto.bsochill.views.activities.SplashActivity
import com.jalnoto.bsochill.views.adapters.BsoChillSongsAdapter
import com.jalnoto.bsochill.views.adapters.ChallengeListUpdatedAdapter
import com.jalnoto.bsochill.views.adapters.LatestGridAdapter
import com.jalnoto.bsochill.views.adapters.SongsAdapter
import com.jalnoto.bsochill.views.adapters.TagsListAdapter
import com.jalnoto.bsochill.views.customViews.audioTrimmer.Ringdroid.RingdroidEditActivity
import com.jalnoto.bsochill.views.fragments.UploadFragment
import com.jalnoto.bsochill.views.fragments.imageEditor.TrimmerFragment
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.Codec
import org.jcodec.common.Format
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rational
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration
import javax.imageio.ImageIO

/** The device's MediaStore: rows the test inserts, handed back to queries of the same table. */
class MediaRows : ContentProvider() {
    private val rows = HashMap<Uri, MutableList<ContentValues>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = uri.also { rows.getOrPut(uri) { ArrayList() }.add(values!!) }
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(projection).apply { rows[uri]?.forEach { v -> addRow(projection!!.map { v.get(it) }) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

class UploadTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val main get() = shadowOf(Looper.getMainLooper())
    private lateinit var home: ActivityController<HomeActivity>
    private val requests = HashMap<Activity, Intent>()

    @Before
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        // The media player knows a file's length as a device's would: from its MP4 header.
        val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
        ShadowMediaPlayer.setMediaInfoProvider { ds ->
            runCatching { ShadowMediaPlayer.MediaInfo((seconds(Uri.parse(source.get(ds) as String).path!!) * 1000).toInt(), 0) }.getOrNull()
        }
    }

    /** Home of a signed-in free member. */
    private fun home(): HomeActivity {
        signedIn("maker")
        home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(launch(SplashActivity::class.java)).nextStartedActivity).setup()
        return home.get()
    }

    /** The camera Home's upload button opens. */
    private fun camera(): CameraActivity {
        click(home(), R.id.ivUpload)
        home.pause()
        return open(home.get(), CameraActivity::class.java)
    }

    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    private fun tab(id: Int) = assertTrue(home.get().findViewById<View>(R.id.llBottomBar).findViewById<View>(id).performClick())

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val request = shadowOf(from).peekNextStartedActivity()
        return follow(from, cls).also { requests[it] = request }
    }

    /** Hands what [child] finished with back to [from], as the system does. */
    private fun back(from: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(from).receiveResult(requests[child], shadowOf(child).resultCode, shadowOf(child).resultIntent)
        main.idle()
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private inline fun <reified A> list(root: View) = views(root).filterIsInstance<RecyclerView>().first { it.adapter is A }

    private fun item(list: RecyclerView, position: Int): View {
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun says(a: Activity, text: String) = views(a.window.decorView).any { it is TextView && it.text.contains(text) }

    /**
     * Runs the main looper's due tasks one at a time until [done]: while the camera records, its
     * counter reposts itself at once, so the looper is never idle.
     */
    private fun pump(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            if (main.isIdle) Thread.sleep(10) else main.runOneTask()
        }
    }

    /**
     * Holds the capture button for [ms] of the app's clock and lifts the finger; the camera writes
     * the clip meanwhile, on the device's time, not the app's.
     */
    private fun record(cam: CameraActivity, ms: Long) {
        val capture = cam.findViewById<View>(R.id.imgCapture)
        assertTrue(capture.performLongClick())
        val clip = File(LOCAL_PATH_FOR_CLIPS_VIDEOS).listFiles()!!.maxByOrNull { it.name }!!
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        val now = SystemClock.uptimeMillis()
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val end = System.currentTimeMillis() + 30000
        while (runCatching { seconds(clip.path) }.isFailure) {
            if (System.currentTimeMillis() > end) fail("the clip was not written")
            Thread.sleep(50)
        }
        Thread.sleep(200)
    }

    /** The photo the camera takes, in the image editor. */
    private fun snap(cam: CameraActivity): EditImageActivity {
        click(cam, R.id.imgCapture)
        waitUntil("the photo") { shadowOf(cam).peekNextStartedActivity() != null }
        return open(cam, EditImageActivity::class.java)
    }

    /** An H.264 MP4 of [seconds] one-second frames in the device's camera folder, with [padMb] MB of free space after them. */
    private fun video(name: String, seconds: Int, padMb: Int = 0): File {
        val f = File(Environment.getExternalStorageDirectory(), "DCIM/$name").apply { parentFile!!.mkdirs() }
        val out = NIOUtils.writableChannel(f)
        val encoder = SequenceEncoder(out, Rational.R(1, 1), Format.MOV, Codec.H264, null)
        repeat(seconds) { encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB)) }
        encoder.finish()
        out.close()
        if (padMb > 0) FileOutputStream(f, true).use {
            it.write(ByteBuffer.allocate(8).putInt(padMb shl 20).put("free".toByteArray()).array())
            it.write(ByteArray((padMb shl 20) - 8))
        }
        return f
    }

    private fun inGallery(table: Uri, file: File, mime: String?, durationMs: Long = 0) {
        app.contentResolver.insert(table, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path); put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000); put(MediaStore.Video.VideoColumns.DURATION, durationMs)
        })
    }

    /** The gallery button, the picker's first file checked and Done: the preview with it. */
    private fun pickFromGallery(cam: CameraActivity): PreviewActivity {
        click(cam, R.id.ivGallery)
        val preview = open(cam, PreviewActivity::class.java)
        val album = follow(preview, AlbumActivity::class.java)
        item(album.findViewById(R.id.albumGrid), 0).performClick()
        click(album, R.id.albumDone)
        main.idle()
        return preview
    }

    private fun seconds(path: String) = IsoFile(path).use { it.movieBox.movieHeaderBox.run { duration.toDouble() / timescale } }

    private fun fetch(url: String) = File.createTempFile("sent", ".mp4").apply { writeBytes(URL(url).readBytes()) }

    private fun editor(host: AppCompatActivity) = host.supportFragmentManager.findFragmentById(R.id.frame)!!

    /** The send button of [host]: its upload form. */
    private fun send(host: AppCompatActivity): UploadFragment {
        click(host, R.id.send)
        main.idle()
        return host.supportFragmentManager.findFragmentById(R.id.flContainer) as UploadFragment
    }

    /** Posts from the upload form of the last screen of [chain]: each closes back to Home. */
    private fun post(vararg chain: AppCompatActivity) {
        val form = chain.last().supportFragmentManager.findFragmentById(R.id.flContainer) as UploadFragment
        assertTrue(form.requireView().findViewById<View>(R.id.btnPost).performClick())
        for (i in chain.size - 1 downTo 1) back(chain[i - 1], chain[i])
        assertTrue(chain[0].isFinishing)
        home.resume()
    }

    /** Runs the upload job the system would start with what the app scheduled. */
    private fun runUploadJob() {
        val info = app.getSystemService(JobScheduler::class.java).getPendingJob(121)!!
        val job = Robolectric.buildService(UploadPostJob::class.java).create().get()
        assertTrue(job.onStartJob(JobParameters(null, null, info.id, info.extras, info.transientExtras, null, 0,
            false, false, false, null, null, null)))
        waitUntil("the job to end", 60000) { shadowOf(job).isJobFinished }
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.isEmpty())
    }

    private fun uploading() = home.get().findViewById<View>(R.id.llUploading).visibility

    @Test
    fun photoIsEditedPostedAndShownInTheGrid() {
        val cam = camera()
        val edit = snap(cam)
        editor(edit).view!!.findViewById<View>(R.id.editIcon).performClick()
        editor(edit).view!!.findViewById<View>(R.id.editRotate).performClick()
        send(edit).requireView().findViewById<EditText>(R.id.etPostText).setText("Sunny day #beach")
        post(cam, edit)
        assertEquals(View.VISIBLE, uploading())

        runUploadJob()
        val p = server.store.posts.values.single()
        assertEquals("Sunny day #beach", p.text)
        assertEquals(listOf("beach"), p.hashtags)
        assertEquals(1, p.uploadTypeId)
        val picture = ImageIO.read(URL(p.items.single().url))
        assertTrue("the photo is saved turned", picture.width > picture.height)
        assertEquals(View.GONE, uploading())
        assertTrue(says(home.get(), "upload successful"))
        tab(R.id.ivProfile)
        waitUntil("the grid") { views(home.get().window.decorView).any { it is RecyclerView && it.adapter is LatestGridAdapter && it.adapter!!.itemCount == 1 } }
    }

    @Test
    fun clipsUpToTheBarAreMergedWithTheirCamerasTurnIntoThePreview() {
        val cam = camera()
        val camera = cam.findViewById<CameraView>(R.id.camera)
        click(cam, R.id.imgFlashOnOff)
        assertEquals(Flash.TORCH, camera.flash)
        record(cam, 5000)
        pump("the first clip") { main.isIdle }
        assertEquals("05", cam.findViewById<TextView>(R.id.textCounter).text.toString())
        click(cam, R.id.imgChangeCamera)
        assertEquals(Facing.FRONT, camera.facing)
        assertEquals(View.INVISIBLE, cam.findViewById<View>(R.id.imgFlashOnOff).visibility)
        record(cam, 25000)
        pump("the merge") { shadowOf(cam).peekNextStartedActivity() != null }
        val preview = open(cam, PreviewActivity::class.java)
        val merged = preview.intent.getStringExtra("path")!!
        assertTrue(merged.contains("/Videos/"))
        assertEquals(30.0, seconds(merged), 0.5)
        assertEquals(Matrix.ROTATE_90, MovieCreator.build(merged).tracks.single().trackMetaData.matrix)
        assertTrue(editor(preview) is TrimmerFragment)
    }

    @Test
    fun shortRecordingIsRefusedAndNoSoundFollowsClipsWithout() {
        val cam = camera()
        record(cam, 2000)
        pump("the clip") { main.isIdle }
        click(cam, R.id.ivDone)
        main.idle()
        assertTrue(says(cam, "The video should be at least 3 seconds long"))
        click(cam, R.id.llAddAudio)
        assertNull(shadowOf(cam).peekNextStartedActivity())
    }

    @Test
    fun galleryPhotoIsEditedAndCompressedInThePreview() {
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/wide.jpg")
        ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo.apply { parentFile!!.mkdirs() })
        inGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg")
        val preview = pickFromGallery(camera())
        editor(preview).view!!.findViewById<View>(R.id.editIcon).performClick()
        editor(preview).view!!.findViewById<View>(R.id.editRotate).performClick()
        val sent = send(preview).arguments!!.getParcelableArrayList<UploadObject>("files")!!.single()
        assertTrue(sent.isImage)
        assertTrue(sent.path.startsWith(app.cacheDir.path))
        val picture = ImageIO.read(File(sent.path))
        assertTrue("${picture.width}x${picture.height}", picture.height > picture.width)
    }

    @Test
    fun onlineSoundIsDownloadedPickedAndMergedUnderTheClip() {
        val cam = camera()
        click(cam, R.id.llAddAudio)
        val songs = open(cam, SongsActivity::class.java)
        val pager = songs.findViewById<ViewPager>(R.id.vpNewNotificationsSong)
        main.idle()
        pager.currentItem = 1
        main.idle()
        val list = list<BsoChillSongsAdapter>(pager)
        waitUntil("the sounds") { list.adapter!!.itemCount == 2 }
        assertEquals("Morning Walk", item(list, 0).findViewById<TextView>(R.id.song_name).text.toString())
        item(list, 0).findViewById<View>(R.id.linearLayout1).performClick()
        val downloaded = File(Environment.getExternalStorageDirectory(), "BSoChill/Audios/Song1.m4a")
        waitUntil("the download and preview") { downloaded.isFile && item(list, 0).findViewById<View>(R.id.playbutton).visibility == View.VISIBLE }
        item(list, 0).findViewById<View>(R.id.playbutton).performClick()
        back(cam, songs)
        assertEquals("Morning Walk", cam.findViewById<TextView>(R.id.textAddSound).text.toString())

        // The bar is as long as the sound (5.12 s): it ends the clip.
        record(cam, 5200)
        pump("the clip") { shadowOf(cam).peekNextStartedActivity() != null }
        val trimmer = open(cam, RingdroidEditActivity::class.java)
        waitUntil("the sound to load") { trimmer.findViewById<View>(R.id.ringdroidDone).isEnabled }
        click(trimmer, R.id.ringdroidDone)
        waitUntil("the merge") { shadowOf(trimmer).peekNextStartedActivity() != null }
        val preview = open(trimmer, PreviewActivity::class.java)
        val tracks = MovieCreator.build(preview.intent.getStringExtra("path")).tracks
        assertEquals(listOf("vide", "soun"), tracks.map { it.handler })
        val (video, sound) = tracks.map { it.duration / it.trackMetaData.timescale.toDouble() }
        assertEquals(video, sound, 0.3)
        send(preview)
        post(cam, trimmer, preview)
        runUploadJob()
        assertEquals(1, server.store.posts.values.single().soundId)
    }

    @Test
    fun deviceSongGoesBackToTheCamera() {
        val song = File(Environment.getExternalStorageDirectory(), "Music/tune.m4a").apply { parentFile!!.mkdirs() }
        song.writeBytes(URL(server.store.sounds[0].asJsonObject["SoundURL"].asString).readBytes())
        app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.TITLE, "Tune"); put(MediaStore.Audio.Media.ARTIST, "Me"); put(MediaStore.Audio.Media.ALBUM_ID, 0L)
            put(MediaStore.Audio.Media.DURATION, 5120L); put(MediaStore.Audio.Media.DATA, song.path)
        })
        val cam = camera()
        click(cam, R.id.llAddAudio)
        val songs = open(cam, SongsActivity::class.java)
        main.idle()
        val list = list<SongsAdapter>(songs.window.decorView)
        assertEquals("Tune", item(list, 0).findViewById<TextView>(R.id.song_name).text.toString())
        item(list, 0).findViewById<View>(R.id.play_button).performClick()
        back(cam, songs)
        assertEquals("Tune", cam.findViewById<TextView>(R.id.textAddSound).text.toString())
    }

    @Test
    fun previewTrimsToTheMembersLengthAndThePostCarriesItsDetails() {
        val friend = signedIn("friend").userID
        inGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video("run.mp4", 40), "video/mp4", 40000)
        val cam = camera()
        val preview = pickFromGallery(cam)
        val save = editor(preview).view!!.findViewById<View>(R.id.ivSave)
        assertEquals(View.VISIBLE, save.visibility)
        click(preview, R.id.send)
        assertEquals("One of your video is more than specified limit", ShadowToast.getTextOfLatestToast())
        save.performClick()
        waitUntil("the trim") { save.visibility == View.INVISIBLE }

        val v = send(preview).requireView()
        v.findViewById<EditText>(R.id.etPostText).setText("Trail run #running #outdoors")
        v.findViewById<EditText>(R.id.etLocation).setText("Lake Park")
        v.findViewById<CompoundButton>(R.id.switchComments).isChecked = false
        v.findViewById<View>(R.id.tvAddLink).performClick()
        main.idle()
        val link = ShadowDialog.getLatestDialog()
        link.findViewById<EditText>(R.id.etLink).setText("https://example.com/run")
        link.findViewById<View>(R.id.btnLink).performClick()
        v.findViewById<View>(R.id.tvTagPeople).performClick()
        main.idle()
        val people = list<TagsListAdapter>(preview.window.decorView)
        waitUntil("the people") { people.adapter!!.itemCount > 0 }
        val names = (0 until people.adapter!!.itemCount).map { item(people, it).findViewById<TextView>(R.id.tvProfileName).text.toString() }
        item(people, names.indexOf("friend")).findViewById<View>(R.id.tvSelection).performClick()
        click(preview, R.id.tvTbDone)
        main.idle()
        assertEquals("https://example.com/run", v.findViewById<TextView>(R.id.tvAddLink).text.toString())
        post(cam, preview)

        runUploadJob()
        val p = server.store.posts.values.single()
        assertEquals(listOf("running", "outdoors"), p.hashtags)
        assertEquals(listOf(friend), p.mentions)
        assertEquals("Lake Park", p.location)
        assertEquals("https://example.com/run", p.link)
        assertFalse(p.commentsOn)
        assertTrue(p.starsOn)
        assertEquals(2, p.uploadTypeId)
        assertEquals(6, p.items.single().typeId)
        assertEquals(30.0, seconds(fetch(p.items.single().url).path), 1.0)
    }

    @Test
    fun largeVideoIsCompressedBeforeItIsSent() {
        // MediaStore has no type for it: the picker goes by its name.
        inGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video("big.mp4", 10, padMb = 16), null, 10000)
        val cam = camera()
        val preview = pickFromGallery(cam)
        send(preview)
        post(cam, preview)
        runUploadJob()
        val sent = fetch(server.store.posts.values.single().items.single().url)
        assertEquals(10.0, seconds(sent.path), 0.5)
        assertEquals(sent.length(), app.cacheDir.listFiles { f -> f.name.startsWith("VID_") }!!.single().length())
        assertTrue(says(home.get(), "upload successful"))
    }

    @Test
    fun failedUploadSaysSoAndEndsTheJob() {
        val cam = camera()
        val edit = snap(cam)
        send(edit)
        post(cam, edit)
        assertTrue(app.cacheDir.deleteRecursively())    // the compressed photo is gone when the job runs
        runUploadJob()
        assertEquals(View.GONE, uploading())
        assertTrue(says(home.get(), "No such file"))
        assertTrue(server.store.posts.isEmpty())
    }

    @Test
    fun enteredChallengesIdReachesThePost() {
        home()
        tab(R.id.ivWallet)
        main.idle()
        val challenges = list<ChallengeListUpdatedAdapter>(home.get().window.decorView)
        waitUntil("the challenges") { challenges.adapter!!.itemCount == 2 }
        item(challenges, 0).findViewById<View>(R.id.ivFeedImage).performClick()
        main.idle()
        click(home.get(), R.id.btnChallenge)
        main.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFreeEntry).performClick()
        waitUntil("the camera") { shadowOf(home.get()).peekNextStartedActivity() != null }
        home.pause()
        val cam = open(home.get(), CameraActivity::class.java)
        val edit = snap(cam)
        send(edit)
        post(cam, edit)
        runUploadJob()
        assertEquals(1, server.store.posts.values.single().challengeId)
    }
}
