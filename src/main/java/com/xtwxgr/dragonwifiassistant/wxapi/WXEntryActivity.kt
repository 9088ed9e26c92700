package com.xtwxgr.dragonwifiassistant.wxapi

import com.alnoren.quizgame.AbsWXEntryActivity

/** WeChat calls back to <package>.wxapi.WXEntryActivity after sign-in. */
class WXEntryActivity : AbsWXEntryActivity()
