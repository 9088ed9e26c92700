package com.xtwxgr.dragonwifiassistant.launch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/** Not a *Test class (surefire skips it): booted from [Start.main] to run the app in its Robolectric host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw NoLauncher()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
        ShadowLooper.idleMainLooper()
        println("=== launched ${cls.name} ===")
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

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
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
