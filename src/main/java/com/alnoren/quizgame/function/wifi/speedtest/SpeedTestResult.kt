package com.alnoren.quizgame.function.wifi.speedtest

/** One sample of a download or upload measurement, or its failure. */
data class SpeedTestResult(
    val speed: Double,
    val unit: String?,
    val isFinished: Boolean,
    val isError: Boolean = false
)
