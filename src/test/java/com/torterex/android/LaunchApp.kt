package com.torterex.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream

/**
 * "Starts the app": launches the manifest's LAUNCHER activity under Robolectric, prints the view
 * tree and saves a screenshot. Not matched by surefire's default includes (*Test); run it with
 * `mvn test -Plaunch`. Native graphics (for the screenshot) are asked for only on x86_64, where they load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no LAUNCHER activity in the manifest of ${app.packageName}")
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val tree = viewTree(root)
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
        File(dir, "launch-view-tree.txt").writeText(tree)
        println("Launched ${intent.component!!.flattenToShortString()} (application ${app.javaClass.name})")
        println(tree)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            println("Screenshot: ${saveScreenshot(root, File(dir, "launch.png")).absolutePath}")
        }
    }
}

/** One line per view: class, id name, bounds, text. */
fun viewTree(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
    val id = if (view.id != View.NO_ID) runCatching { "#" + view.resources.getResourceEntryName(view.id) }.getOrDefault("#" + view.id) else ""
    val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
    val vis = if (view.visibility == View.VISIBLE) "" else " (visibility=${view.visibility})"
    out.append("  ".repeat(depth)).append(view.javaClass.name).append(id)
        .append(" [${view.left},${view.top}-${view.right},${view.bottom}]").append(text).append(vis).append('\n')
    if (view is ViewGroup) for (i in 0 until view.childCount) viewTree(view.getChildAt(i), depth + 1, out)
    return out.toString()
}

/** Software-draws the (laid out) view into a bitmap; real pixels need @GraphicsMode(NATIVE). */
fun drawToBitmap(view: View): Bitmap {
    check(view.width > 0 && view.height > 0) { "view not laid out: ${view.width}x${view.height}" }
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

fun saveScreenshot(view: View, file: File): File {
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { drawToBitmap(view).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
