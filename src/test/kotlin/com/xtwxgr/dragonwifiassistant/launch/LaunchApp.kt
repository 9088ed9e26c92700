/*
 * Drives the whole app under Robolectric as a scripted session. launch starts local tracker and
 * reward servers, and run opens the launcher activity and then replays each tap from the clicks
 * property. After every step, settle advances the main-thread clock and acts as the system would
 * on what the app asked for: new activities, results and permission prompts. controllers holds
 * every opened activity in start order and current() is the newest one not finishing; callers and
 * stopped track results owed and pages sent home. At the end it prints the visible view tree, the
 * top dialog and the last toast, and can write a PNG screenshot; Start.main runs all this through
 * JUnitCore.
 */
package com.xtwxgr.dragonwifiassistant.launch

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.alnoren.quizgame.function.wifi.WifiTestEnv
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
 * Between taps the host lets the app run for [STEP_SECONDS] seconds of its clock. A tap looks in the dialog on top
 * first, then in the page; it may name a link inside a view's text. "Back", "Home", "Icon" (the launcher icon) and
 * "ScreenOff" give the device's inputs. The system property "wifi" sets the device's Wi-Fi: "off", or the networks
 * in range, the first of them connected.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    /**
     * Every activity opened in this run, oldest first. Finished ones stay in the list, so every
     * lookup filters on isFinishing.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /**
     * The permission request already answered. A second Allow or Deny while the same request is
     * still the latest is not taken as an answer but matched as view text.
     */
    private var answered: ShadowActivity.PermissionsRequest? = null
    /** The activity that started each activity for a result, with its intent. */
    private val callers = HashMap<ActivityController<out Activity>, Pair<Activity, Intent>>()
    /** Activities stopped by the Home key, restarted when the page over them closes. */
    private val stopped = HashSet<ActivityController<out Activity>>()

    @Test
    fun launch() {
        // The app's servers, stood in for on this machine: attribution (buy tracker) and reward/config.
        val tracker = TrackerServer.startLocal()
        val rewards = RewardServer().start()
        // The base URL carries the port the reward server actually bound to. It is set before run,
        // so it is in place when the app starts.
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
        // No launch intent means no launcher activity; NoLauncher is then reported by Start.main
        // as a message only.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw NoLauncher()
        // Installed as the run begins.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        // An unset or blank wifi property leaves Robolectric's default network state as it is.
        System.getProperty("wifi").orEmpty().takeIf { it.isNotBlank() }?.let { setWifi(it) }
        open(intent)
        settle()
        // Blank entries are dropped, so "tv_tips_agree, ,Allow" gives two taps. A settle follows
        // every tap, so each tap sees the app after its full step.
        System.getProperty("clicks").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { target ->
            println("=== tap \"$target\" ===")
            tap(target, intent)
            settle()
        }
        // current() is null once every opened activity is finishing; then there is nothing left to
        // print.
        val activity = current() ?: return println("=== the app has finished ===")
        println("=== on ${activity.javaClass.name} ===")
        val root = activity.window.decorView
        dump(root, 0)
        val dialog = topDialog(activity)
        dialog?.let {
            println("=== dialog ${it.javaClass.name} ===")
            dump(it.window!!.decorView, 0)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("=== last toast: \"$it\" ===") }
        // Only with the screenshot property set: the page and any top dialog are laid out at a
        // fixed 480 by 800 and drawn into one ARGB bitmap.
        System.getProperty("screenshot")?.let { path ->
            val w = 480
            val h = 800
            // The page is measured and laid out again at exactly this size, so the picture does
            // not depend on the size the host gave the window.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            root.draw(canvas)
            dialog?.window?.let { window ->
                val attrs = window.attributes
                // A dialog that dims what is behind it gets a black wash whose alpha is dimAmount
                // times 255 over the page; for example, dimAmount 0.6 gives alpha 153.
                if (attrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((attrs.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val decor = window.decorView
                // A dialog dimension set to MATCH_PARENT takes the full screen size exactly. Any
                // other value, including WRAP_CONTENT or a fixed size, is measured AT_MOST the
                // screen size.
                fun spec(size: Int, max: Int) = View.MeasureSpec.makeMeasureSpec(max,
                    if (size == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)
                decor.measure(spec(attrs.width, w), spec(attrs.height, h))
                // The dialog is centred. A 400 by 300 decor gives left (480-400)/2 = 40 and top
                // (800-300)/2 = 250, and save/restore around the translate puts the canvas origin
                // back afterwards.
                val left = (w - decor.measuredWidth) / 2
                val top = (h - decor.measuredHeight) / 2
                decor.layout(left, top, left + decor.measuredWidth, top + decor.measuredHeight)
                canvas.save()
                canvas.translate(left.toFloat(), top.toFloat())
                decor.draw(canvas)
                canvas.restore()
            }
            // Parent folders are created first, so the path may point into a new directory. PNG is
            // lossless, so the quality 100 has no effect.
            File(path).parentFile?.mkdirs()
            FileOutputStream(path).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot written to $path ===")
        }
    }

    /** The device's Wi-Fi, through Robolectric's Wi-Fi and connectivity shadows, as the tests set it. */
    private fun setWifi(setting: String) {
        // "off" turns Wi-Fi off and stops there. Otherwise the first name becomes the connected
        // network, and all the names become scan results in order, each paired with its position
        // counting from 1.
        if (setting == "off") return WifiTestEnv.setWifi(false)
        val names = setting.split(',').map { it.trim() }
        WifiTestEnv.setWifi(true, names.first())
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        shadowOf(wifi).setScanResults(names.mapIndexed { i, name -> WifiTestEnv.scanResult(name, i + 1) })
    }

    /**
     * Takes the activity named by the intent's component through create, start, resume and
     * visible. A caller is recorded only for starts that asked for a result, so settle can hand
     * the result back when the new activity finishes.
     */
    private fun open(intent: Intent, caller: Activity? = null) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        println("=== opens ${cls.name} ===")
        val controller = Robolectric.buildActivity(cls, intent).setup().visible()
        controllers.add(controller)
        if (caller != null) callers[controller] = caller to intent
    }

    /**
     * The newest activity that is not finishing; all earlier ones in the list lie beneath it.
     */
    private fun current(): Activity? = controllers.lastOrNull { !it.get().isFinishing }?.get()

    /**
     * Unwraps ContextWrapper layers until an Activity is found, since a dialog's context is
     * usually a theme wrapper around its activity. It returns null if the chain ends without one.
     */
    private fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()

    /** The dialog shown last over [activity] that is still showing. */
    private fun topDialog(activity: Activity): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.context.activity() === activity }

    /** Lets the app run: its main-thread clock moves on while its worker threads get real time. */
    private fun settle() {
        // Each step is 4 rounds of 250 ms of main-thread time, so STEP_SECONDS 10 gives 40 rounds,
        // or 10 s of app clock. The 25 ms real sleep per round, 1 s per step, gives worker threads
        // time to post their results back.
        repeat(STEP_SECONDS * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(25)
            // Drains every start recorded since the last round through the first activity's
            // shadow, because Robolectric records starts in one instrumentation shared by all
            // activities. A page that starts another while it is being created is handled in the
            // same round.
            while (true) {
                // Every start is logged with its request code (-1 when no result is asked for).
                val next = shadowOf(controllers[0].get()).nextStartedActivityForResult ?: break
                val started = next.intent
                when {
                    // current() is read before open adds the new page, so the activity that made
                    // the request becomes the caller.
                    started.component != null -> open(started, current().takeIf { next.requestCode >= 0 })
                    // A permission request is only announced and waits for an Allow or Deny tap.
                    // Any other implicit intent is printed and never resolved.
                    started.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> println("=== system asks for " +
                        started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.joinToString() +
                        " (tap Allow or Deny) ===")
                    else -> println("=== app asked for $started ===")
                }
            }
            // Pages that called finish but are not yet destroyed. Each goes through pause, stop
            // and destroy exactly once, since isDestroyed leaves it out of the next round.
            val finishedNow = controllers.filter { it.get().isFinishing && !it.get().isDestroyed }
            finishedNow.forEach { finished ->
                finished.pause().stop().destroy()
                // The system hands the result back to the activity that asked for it.
                callers.remove(finished)?.let { (caller, intent) ->
                    val result = shadowOf(finished.get())
                    // The result code and data are what the finished page set; a caller that is
                    // itself finishing gets nothing.
                    if (!caller.isFinishing) shadowOf(caller).receiveResult(intent, result.resultCode, result.resultIntent)
                }
            }
            // The page under one that has closed comes back to the front.
            if (finishedNow.isNotEmpty()) controllers.lastOrNull { !it.get().isFinishing }?.takeIf { stopped.remove(it) }?.restart()?.resume()
        }
    }

    /**
     * Icon and ScreenOff work even when no page is open; every other target needs current().
     */
    private fun tap(target: String, launch: Intent) {
        val app = RuntimeEnvironment.getApplication()
        when (target) {
            "Icon" -> return open(launch)
            "ScreenOff" -> return app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        }
        val activity = current() ?: throw IllegalStateException("the app has finished: nothing to tap")
        when (target) {
            "Back" -> return topDialog(activity)?.onBackPressed() ?: activity.onBackPressed()
            "Home" -> {
                // Home sends the close-system-dialogs broadcast with reason homekey, then pauses
                // and stops the page without destroying it. settle restarts it once a page opened
                // over it, for example by Icon, finishes.
                app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
                val controller = controllers.last { it.get() === activity }
                controller.pause().stop()
                stopped.add(controller)
                return
            }
        }
        // Only the newest permission request of the current page can be answered. Allow grants all
        // its permissions to the application before the callback, and Deny grants none. Every slot
        // of the results gets the same value: two permissions and Deny give two PERMISSION_DENIED.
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
        // A showing dialog is searched first; if it has no match, the page under it is searched,
        // and no match anywhere throws.
        val click = topDialog(activity)?.let { find(it.window!!.decorView, target) }
            ?: find(activity.window.decorView, target) ?: throw IllegalStateException("nothing to tap: $target")
        click()
    }

    /** How to tap [target] in [v]: a view by id or text, or a link inside a view's text. */
    private fun find(v: View, target: String): (() -> Unit)? {
        // A view that is not shown is skipped along with everything under it. Children are tried
        // last to first, so among overlapping matches the one drawn on top wins, and a group is
        // matched itself only after its children.
        if (!v.isShown) return null
        if (v is ViewGroup) {
            for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i), target)?.let { return it }
        }
        // The id name or the whole text must match exactly, including case; the view is then
        // tapped with performClick.
        if (idName(v) == target || (v as? TextView)?.text?.toString() == target) return { v.performClick() }
        // Otherwise, in a styled text, a ClickableSpan whose covered text equals the target is
        // clicked directly; this reaches a link inside a longer sentence.
        val text = (v as? TextView)?.text as? Spanned ?: return null
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
            .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == target } ?: return null
        return { link.onClick(v) }
    }

    private fun idName(v: View): String? =
        if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null

    private fun dump(v: View, depth: Int) {
        // Views that are not VISIBLE, and all their children, are left out of the dump. Each line
        // indents two spaces per depth, for example `  TextView #title "Hello"`.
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

/**
 * Thrown by run when no launch intent resolves; Start.main prints only its message instead of a
 * stack trace.
 */
class NoLauncher : IllegalStateException("the manifest has no launcher activity yet: nothing to start")

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // The manifest path defaults to the module's main manifest, relative to the working
        // directory. A plain text search for the launcher category exits with code 1 before
        // Robolectric starts.
        val manifest = File(System.getProperty("manifest", "src/main/AndroidManifest.xml"))
        if (!manifest.readText().contains("android.intent.category.LAUNCHER")) {
            println(NoLauncher().message)
            exitProcess(1)
        }
        // Runs LaunchApp under JUnit. NoLauncher failures print just their message, other failures
        // their full trace, and the exit code is 0 only on success.
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(if (it.exception is NoLauncher) it.message else it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
