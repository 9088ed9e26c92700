/*
 * Caches the content view so each fragment instance builds and initializes its view only once,
 * even when the framework asks for the view again. onCreateView calls createContentView only while
 * no view is cached, and onViewCreated runs initView only on its first pass. onDestroy clears both
 * so the next creation starts fresh.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var rootView: View? = null

    private var viewInitialized = false

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning the same View object on later calls keeps its children as they were.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!viewInitialized) {
            // super.onViewCreated is also skipped on later passes.
            super.onViewCreated(view, savedInstanceState)
            initView(view, savedInstanceState)
            viewInitialized = true
        }
    }

    abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    override fun onDestroy() {
        super.onDestroy()
        rootView = null
        viewInitialized = false
    }

    open fun handleBackPressed(): Boolean = false

}
