/*
 * Events that EnvelopeManager hands to each EnvelopeListener on the main thread.
 */
package com.alnoren.quizgame.reward.envelope

class EnvelopeConsumedEvent(private val index: Int, private val coin: Int) {
    fun getIndex(): Int = index
    fun getCoin(): Int = coin
}

class EnvelopeStateEvent(val index: Int)

/**
 * A position is an envelope index, and gaps hold null.
 */
class EnvelopeListEvent(val envelopes: List<Envelope?>)

interface EnvelopeListener {
    fun onEnvelopeConsumed(event: EnvelopeConsumedEvent)
    fun onEnvelopeStateChanged(event: EnvelopeStateEvent)
    fun onEnvelopeListChanged(event: EnvelopeListEvent)
}
