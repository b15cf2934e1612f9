/*
 * Starts ExampleActivity under Robolectric, lets it settle, then reports what the user would see.
 * The main looper is idled in steps with real sleeps between them, so that work finishing on other
 * threads has its posts run on the main thread. Every shown TextView is then printed depth-first.
 * The window and each dialog still showing are drawn into one bitmap, which is written out as a
 * PNG. ChatScreen calls grantManifestPermissions on its own, before building the same activity.
 */
package im.arena.chat.example

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the example host under Robolectric, prints the texts on screen and saves the screen, with
 * any dialog over it, to target/example-start.png. Run it with: mvn test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {

    @Test
    fun start() {
        // Granted before the activity is built, so its create, start and resume already run with
        // the permissions in place.
        grantManifestPermissions()
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Twenty rounds of idle plus a 50 ms sleep give other threads about a second of wall time,
        // and each result they post is run by the next idle.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val screen = activity.window.decorView
        println("== Chat screen")
        printTexts(screen)
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // Each showing dialog dims everything drawn so far with black at alpha 128 of 255, about
        // half, and is then centred. For example, a 1080-wide screen and a 900-wide dialog give an
        // x offset of (1080 - 900) / 2 = 90.
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { dialog ->
            val window = dialog.window!!.decorView
            println("== Dialog")
            printTexts(window)
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            // save and restore undo the translation, so the next dialog is centred from the canvas
            // origin again.
            canvas.save()
            canvas.translate((screen.width - window.width) / 2f, (screen.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/example-start.png")
        // PNG is lossless, so the quality of 100 is ignored; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    /**
     * Android grants the normal permissions that the manifest asks for at install; Robolectric doesn't.
     */
    fun grantManifestPermissions() {
        val application = RuntimeEnvironment.getApplication()
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest requests none, and the !! then throws;
        // the spread passes the array as varargs.
        shadowOf(application).grantPermissions(*packageInfo.requestedPermissions!!)
    }

    private fun printTexts(view: View) {
        // A view that is not shown hides its whole subtree, so returning here skips its children
        // too.
        if (!view.isShown) return
        if (view is TextView) {
            // Empty text falls back to the hint in brackets, for example "[Name]"; with no text
            // and no hint, nothing is printed.
            val text = view.text?.takeIf { it.isNotEmpty() } ?: view.hint?.let { "[$it]" }
            if (text != null) println("  $text")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
