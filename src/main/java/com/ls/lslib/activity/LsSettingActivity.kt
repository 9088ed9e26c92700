/*
 * Builds the navigation graph in code on a NavHostFragment that fills the window, with ids 1 and 2
 * marking the blank page and the setting page.
 */
package com.ls.lslib.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.ls.lslib.R
import com.ls.lslib.fragment.SettingFragment

/**
 * Hosts [SettingFragment] in a navigation host. The graph starts at a blank page and opens the setting page on
 * it; when the setting page is popped, the blank page is reached and the activity finishes.
 */
class LsSettingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.ls_setting_container })
        val host = NavHostFragment()
        // commitNow runs the transaction before navController is read, since the host has no
        // controller before its onCreate. Making it the primary navigation fragment lets the host
        // take system Back.
        supportFragmentManager.beginTransaction().replace(R.id.ls_setting_container, host)
            .setPrimaryNavigationFragment(host).commitNow()
        val navController = host.navController
        val provider = navController.navigatorProvider
        val fragments = provider.getNavigator(FragmentNavigator::class.java)
        val graph = provider.getNavigator(NavGraphNavigator::class.java).createDestination()
        val blank = fragments.createDestination().apply { id = 1; className = Fragment::class.java.name }
        val setting = fragments.createDestination().apply { id = 2; className = SettingFragment::class.java.name }
        graph.addDestination(blank)
        graph.addDestination(setting)
        // Assigning the graph navigates to page 1, and navigate(2) then puts the setting page on
        // top of it.
        graph.startDestination = 1
        navController.graph = graph
        navController.navigate(2)
        // Added after navigate(2) because the listener is called at once with the current
        // destination. Added earlier, it would see page 1 and finish the activity straight away.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == 1) finish()
        }
    }
}
