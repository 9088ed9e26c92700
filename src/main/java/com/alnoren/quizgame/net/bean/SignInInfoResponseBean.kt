package com.alnoren.quizgame.net.bean

class SignInInfoResponseBean {

    /** The week's sign-in as the server keeps it; [coin] is the balance after a sign-in. */
    class SignInInfoData {
        var totalSignInDays: Int = 0
        var weekSignInDay: Int = 0
        var hadSigned: Int = 0
        var nextWeekSignInDay: Int = 0
        var signInConfigs: List<SignInConfig> = emptyList()
        var coin: Int = 0

        class SignInConfig {
            var dayOrder: Int = 0
            var coin: Int = 0
        }
    }
}
