package com.xtwxgr.dragonwifiassistant.launch

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import rewardserver.RewardServer
import trackerserver.TrackerServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Not a *Test class (surefire skips it): booted from [Start.main] to run the app in its Robolectric
 * host. The system property "clicks" lists, comma-separated, what the user taps in order: a view id
 * (e.g. tv_tips_agree) or a view's text; "Allow" or "Deny" answers a pending permission request.
 * Between taps the host lets the app run for [STEP_SECONDS] seconds of its clock.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    private val controllers = ArrayList<ActivityController<out Activity>>()
    private var answered: ShadowActivity.PermissionsRequest? = null

    @Test
    fun launch() {
        // The app's servers, stood in for on this machine: attribution (buy tracker) and reward/config.
        val tracker = TrackerServer.startLocal()
        val rewards = RewardServer().start()
        System.setProperty("quizgame.reward.server", "http://localhost:${rewards.port}")
        try {
            run()
        } finally {
            rewards.stop()
            tracker.stop()
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw NoLauncher()
        open(intent)
        settle()
        System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { target ->
            println("=== tap \"$target\" ===")
            tap(target)
            settle()
        }
        val activity = current() ?: return println("=== the app has finished ===")
        println("=== on ${activity.javaClass.name} ===")
        val root = activity.window.decorView
        dump(root, 0)
        System.getProperty("screenshot")?.let { path ->
            val w = 480
            val h = 800
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File(path).parentFile?.mkdirs()
            FileOutputStream(path).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot written to $path ===")
        }
    }

    private fun open(intent: android.content.Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        controllers.add(Robolectric.buildActivity(cls, intent).setup().visible())
    }

    private fun current(): Activity? = controllers.lastOrNull { !it.get().isFinishing }?.get()

    /** Lets the app run: its main-thread clock moves on while its worker threads get real time. */
    private fun settle() {
        repeat(STEP_SECONDS * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(25)
            while (true) {
                val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                when {
                    started.component != null -> open(started)
                    started.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> println("=== system asks for " +
                        started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.joinToString() +
                        " (tap Allow or Deny) ===")
                    else -> println("=== app asked for $started ===")
                }
            }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        }
    }

    private fun tap(target: String) {
        val activity = current() ?: throw IllegalStateException("the app has finished: nothing to tap")
        val request = shadowOf(activity).lastRequestedPermission
        if ((target == "Allow" || target == "Deny") && request != null && request !== answered) {
            answered = request
            val granted = target == "Allow"
            if (granted) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result })
            return
        }
        val view = find(activity.window.decorView, target) ?: throw IllegalStateException("nothing to tap: $target")
        view.performClick()
    }

    private fun find(v: View, target: String): View? {
        if (!v.isShown) return null
        if (v is ViewGroup) {
            for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i), target)?.let { return it }
        }
        return v.takeIf { idName(it) == target || (it as? TextView)?.text?.toString() == target }
    }

    private fun idName(v: View): String? =
        if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = idName(v)?.let { " #$it" } ?: ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        const val STEP_SECONDS = 10
    }
}

class NoLauncher : IllegalStateException("the manifest has no launcher activity yet: nothing to start")

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val manifest = File(System.getProperty("manifest", "src/main/AndroidManifest.xml"))
        if (!manifest.readText().contains("android.intent.category.LAUNCHER")) {
            println(NoLauncher().message)
            exitProcess(1)
        }
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(if (it.exception is NoLauncher) it.message else it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
