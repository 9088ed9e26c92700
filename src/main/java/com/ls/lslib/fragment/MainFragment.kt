/*
 * Hosts a two-page ViewPager whose first page is a blank Fragment and whose second holds the news
 * content, and opens on the content page. Swiping back to the blank page finishes the activity. A
 * true reload flag on the activity-scoped view model rebuilds the pager with a new content
 * fragment. Back presses go to the current content fragment, and a button opens the settings
 * activity without a transition animation.
 */
package com.ls.lslib.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.ls.lslib.R
import com.ls.lslib.abtest.config.NewsSourceConfig
import com.ls.lslib.abtest.AbTestManager
import com.ls.lslib.activity.ActivityLauncher
import com.ls.lslib.activity.LsInfoFlowViewModel
import com.ls.lslib.activity.LsSettingActivity
import com.ls.lslib.databinding.FragmentMainBinding

class MainFragment : BaseFragment() {

    /**
     * The child fragment manager makes the pages children of this fragment; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    class FragmentAdapter(fragment: Fragment) :
        FragmentStatePagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        val fragments = mutableListOf<Fragment>()
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
    }

    /**
     * Replaced on every rebuild so back presses reach the content page that is showing.
     */
    private var contentFragment: BaseFragment? = null

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    private fun onSettingsClick(view: View) {
        val intent = Intent(requireActivity(), LsSettingActivity::class.java)
        ActivityLauncher.startActivity(
            requireActivity(),
            intent,
            false
        )
        // Passing 0 for both animations removes the transition for this launch.
        requireActivity().overridePendingTransition(0, 0)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding: FragmentMainBinding = FragmentMainBinding.bind(view)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Swiping to the empty first page closes the screen
                if (position == 0) {
                    requireActivity().finish()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Each call builds a new adapter instead of changing the old one: page 0 is a blank
        // Fragment, and page 1 is a NewsUrlFragment when the config returned for 1151 is in URL
        // mode, otherwise a NewsTemplateFragment; page 1 is then selected.
        val addFragment = {
            val adapter = FragmentAdapter(this)
            adapter.fragments.add(Fragment())
            val fragment = if ((AbTestManager.getConfig(1151) as NewsSourceConfig).isUrlMode()) {
                NewsUrlFragment()
            } else {
                NewsTemplateFragment()
            }
            contentFragment = fragment
            adapter.fragments.add(fragment)
            binding.viewPager.setAdapter(adapter)
            binding.viewPager.setCurrentItem(1)
        }

        val infoFlowViewModel = ViewModelProvider(requireActivity()).get(LsInfoFlowViewModel::class.java)
        infoFlowViewModel.getReloadLiveData().observe(this) {
            if (it) {
                // Setting the flag back to false first means each request causes one rebuild; the
                // observer runs again for false but the check ignores it.
                infoFlowViewModel.getReloadLiveData().setValue(false)
                addFragment()
            }
        }

        // Builds the first pager content right away, whether or not a reload was requested.
        addFragment()

        binding.settingButton.setOnClickListener { onSettingsClick(it) }
    }

    override fun handleBackPressed(): Boolean {
        // False when no content fragment exists yet or when it does not handle the press.
        return contentFragment?.handleBackPressed() == true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
