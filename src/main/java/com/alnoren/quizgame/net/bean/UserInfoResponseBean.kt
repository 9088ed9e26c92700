package com.alnoren.quizgame.net.bean

class UserInfoResponseBean {
    var userId: String? = null
    var token: String? = null
    var serverUserId: String = ""
    var coin: Int = 0
    var cash: Int = 0
    var newUserParticipated: Boolean = false
}
