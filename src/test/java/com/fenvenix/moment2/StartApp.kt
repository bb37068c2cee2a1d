/*
 * Each round runs the main looper, takes the next activity the app asked to start and builds it
 * from that intent, for at most five hops. After a final settle, the decor view is drawn into an
 * ARGB bitmap with native graphics and its visible texts are collected.
 */
package com.fenvenix.moment2

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvenix.moment2.utils.HelperActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): the host's part. Starts the stand-in server, launches the app
 * from its launcher activity as the system would, follows the screens it opens, then saves a PNG
 * of the screen it reaches (target/start-screen.png) and prints its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Reading the property starts the server and points the app at it before HelperActivity
        // builds anything.
        StandIn.server
        var activity: Activity = Robolectric.buildActivity(HelperActivity::class.java).setup().get()
        repeat(5) {
            settle()
            // When nothing new was started, this round ends, but the remaining rounds still run
            // and settle again.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        settle()
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from failing when the view has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (target/start-screen.png)")
        texts(root).forEach { println("  $it") }
    }

    /**
     * Fifty rounds of 20 ms, about one second of looper time and of real time, so that posted
     * main-thread work and background network replies can both land.
     */
    private fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    /**
     * Hidden views and everything under them are skipped, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
