/*
 * Holds a list of two fragments, a blank Fragment and then a NewsTemplateFragment, filled when the
 * view model is created.
 */
package com.ls.lslib.fragment

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel

class MainViewModel(application: Application): AndroidViewModel(application) {

    private val fragments = mutableListOf<Fragment>()

    init {
        fragments.add(Fragment())
        fragments.add(NewsTemplateFragment())
    }

}
