package com.alnoren.quizgame.net.bean

class WeChatAuthInfoRequestBean {

    var code: String? = null
    var type: Int = 0
    var errorCode: Int = 0

    companion object {
        /** The app's WeChat id is not in the sources. */
        const val APP_ID = ""
    }
}
