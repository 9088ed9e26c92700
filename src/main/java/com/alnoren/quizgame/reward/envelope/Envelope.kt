/*
 * Read-only envelope state filled by Gson. readyAt is the time in milliseconds when a coin
 * envelope may be opened again.
 */
package com.alnoren.quizgame.reward.envelope

import java.util.Locale

/**
 * One floating envelope slot as the server has it: a coin envelope that cools down after use, or
 * an entrance (1 sign-in, 2 new user).
 */
class Envelope {
    private var index: Int = 0
    private var coin: Int = 0
    private var style: Int = 0
    private var readyAt: Long = 0
    private var entranceType: Int = 0

    fun getIndex(): Int = index

    fun getCoin(): Int = coin

    fun getStyle(): Int = style

    fun isEntrance(): Boolean = entranceType != 0

    fun getEntranceType(): Int = entranceType

    internal fun getReadyAt(): Long = readyAt

    /**
     * Entrances are never consumable. A coin envelope is consumable from readyAt on, so a readyAt
     * of 0 means ready now.
     */
    fun isConsumable(): Boolean = !isEntrance() && readyAt <= System.currentTimeMillis()

    /** Time left until the envelope can be opened again, as mm:ss. */
    fun getCountdownString(): String {
        // Rounds up: 61500 ms left gives 62 s, shown as "01:02"; a time already past gives
        // "00:00".
        val seconds = maxOf(0L, (readyAt - System.currentTimeMillis() + 999) / 1000)
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
