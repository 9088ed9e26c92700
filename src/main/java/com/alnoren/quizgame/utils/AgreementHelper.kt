/*
 * Both methods resolve a URL string from resources and add a WebViewFragment that holds it under
 * key_url, on top of the activity's content.
 */
package com.alnoren.quizgame.utils

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.alnoren.quizgame.common.WebViewFragment
import com.xtwxgr.dragonwifiassistant.R

/**
 * Opens the user agreement and the privacy policy (their addresses are the settings
 * user_agreement_url and privacy_policy_url) in a WebViewFragment over the page; Back closes it.
 */
class AgreementHelper {

    fun openUserAgreement(fragment: Fragment) = open(fragment, R.string.user_agreement_url)

    fun openPrivacyPolicy(fragment: Fragment) = open(fragment, R.string.privacy_policy_url)

    private fun open(fragment: Fragment, @StringRes url: Int) {
        val page = WebViewFragment().apply {
            arguments = Bundle().apply { putString("key_url", fragment.getString(url)) }
        }
        // parentFragmentManager needs the fragment to be attached. android.R.id.content places the
        // page over the whole content view. The back stack entry lets the page be popped.
        fragment.parentFragmentManager.beginTransaction()
            .add(android.R.id.content, page)
            .addToBackStack(null)
            .commit()
    }
}
