/*
 * Checks that BaseFragment builds its content view only once. A fragment that counts calls to
 * createContentView and initView is added, detached and attached again. Under FragmentManager,
 * that detach and attach destroys and re-creates the fragment's view, yet the same root view must
 * come back and each hook must have run exactly once.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseFragmentTest {

    class CountingFragment : BaseFragment() {
        var created = 0
        var initialized = 0
        override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            created++
            return FrameLayout(inflater.context)
        }

        override fun initView(view: View, savedInstanceState: Bundle?) {
            initialized++
        }
    }

    @Test
    fun rootViewIsInflatedAndInitializedOnceAcrossViewRecreation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CountingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val firstView = fragment.requireView()

        // detach tears down the view but keeps the fragment instance. attach then calls
        // onCreateView again, so BaseFragment has to return the view it kept rather than build a
        // new one.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()

        assertSame(firstView, fragment.requireView())
        assertEquals(1, fragment.created)
        assertEquals(1, fragment.initialized)
    }
}
