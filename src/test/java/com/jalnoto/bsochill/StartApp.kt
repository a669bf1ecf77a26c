package com.jalnoto.bsochill

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (`mvn -B -q test -Dtest=StartApp`, not part of the suite): the stand-ins, then
 * the manifest's launcher activity under Robolectric. It lets the app run as it would on its own,
 * prints the screen it reaches with its visible texts, and saves a picture of it to
 * target/start/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        var screen: Activity = launch(Class.forName(component).asSubclass(Activity::class.java), launcher)
        advance(3000)
        while (true) {
            val next = shadowOf(screen).nextStartedActivity ?: break
            screen = launch(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            advance(3000)
        }
        val view = screen.window.decorView
        println("Screen: ${screen.javaClass.name}")
        texts(view).filter { it.isNotBlank() }.forEach { println("  $it") }
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/start/screen.png").apply { parentFile.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }
}
