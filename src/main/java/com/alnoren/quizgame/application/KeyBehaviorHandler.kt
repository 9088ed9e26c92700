package com.alnoren.quizgame.application

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorListener
import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper

internal object KeyBehaviorHandler: KeyBehaviorListener {

    /**
     * Refreshes buy-tracker data on any self-activation. The type is ignored and may be null.
     */
    override fun onSelfActivation(keyBehaviorType: KeyBehaviorType?) {
        BuyTrackerHelper.refresh()
    }

}
