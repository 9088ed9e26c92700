/*
 * Appends pkg with the app's package name, so a?x=1 becomes a?x=1&pkg=<package>; a null context
 * returns the URL unchanged.
 */
package com.ls.lslib.util

import android.content.Context
import android.net.Uri

object UrlUtils {

    /**
     * Adds the parameters passed back to the content source: the app's package name.
     */
    fun buildUrl(context: Context?, url: String): String {
        if (context == null) return url
        return Uri.parse(url).buildUpon().appendQueryParameter("pkg", context.packageName).build().toString()
    }
}
