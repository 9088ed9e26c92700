package com.alnoren.quizgame.net.bean

class CommonActivityResponseBean {
    var activityType: List<Int>? = null
}
