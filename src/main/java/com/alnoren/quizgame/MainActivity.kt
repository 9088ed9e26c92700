/*
 * Every launch path ends in MainActivity, adding FLAG_ACTIVITY_NEW_TASK when the caller is not an
 * activity. onCreate installs the nav host only on a fresh start and passes the intent extras as
 * start arguments. The first onResume sets ready and runs the blocks that runWhenReady queued
 * earlier, in queue order.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.alnoren.quizgame.common.BaseActivity
import com.xtwxgr.dragonwifiassistant.R

/**
 * The main page: hosts the app's navigation graph (res/xml/nav_main, as aapt v1 has no navigation
 * type; WifiNavFragment first). The intent's extras become the start page's arguments; back goes to
 * the page on screen first (BaseActivity).
 */
class MainActivity : BaseActivity() {

    companion object {
        private const val KEY_ENTER = "key_enter"

        fun createIntent(context: Context, enter: Int): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra(KEY_ENTER, enter)
                // Starting an activity from a service or the application context requires a new
                // task.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        /** [extra] holds what the splash was started with for the first page (e.g. key_to_function). */
        fun startFromSplash(context: Context, enter: Int, extra: Bundle?) {
            context.startActivity(createIntent(context, enter).apply {
                // putExtras copies after KEY_ENTER was set, so a splash extra under key_enter
                // replaces the enter value.
                extra?.let { putExtras(it) }
            })
        }
    }

    private var ready = false
    private val pendingBlocks = ArrayList<() -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the fragment manager restores the nav host with its back stack;
        // replacing it here would lose that back stack.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.nav_main, intent.extras)
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        // ready never returns to false, so only the first resume drains the queue.
        if (!ready) {
            ready = true
            pendingBlocks.forEach { it() }
            pendingBlocks.clear()
        }
    }

    /** Runs [block] on the main thread once the page has been shown (at once if it has been). */
    fun runWhenReady(block: () -> Unit) {
        // Calls from other threads are reposted, so ready and pendingBlocks are only touched on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { runWhenReady(block) }
        } else if (ready) {
            block()
        } else {
            pendingBlocks.add(block)
        }
    }
}
