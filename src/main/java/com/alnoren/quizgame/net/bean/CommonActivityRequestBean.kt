package com.alnoren.quizgame.net.bean

class CommonActivityRequestBean {

    private var activityType: List<Int> = emptyList()

    fun setActivityType(types: List<Int>) {
        activityType = types
    }
}
