package com.alnoren.quizgame.common.pref

/** The same store as SharedPrefs, under the name some callers use. */
typealias PrefManager = SharedPrefs
