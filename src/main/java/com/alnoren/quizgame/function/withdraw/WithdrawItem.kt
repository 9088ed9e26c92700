/*
 * Plain record of one withdrawal, with its coin amount, status and time.
 */
package com.alnoren.quizgame.function.withdraw

class WithdrawItem {
    var coin: Int = 0
    var status: Int = 0
    var time: Long = 0
}
