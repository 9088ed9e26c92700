/*
 * Implements ResponseCallback with empty handlers, for requests whose success, empty or error
 * result the caller takes no action on.
 */
package com.alnoren.quizgame.function.newuser.envelope

import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean

import com.alnoren.quizgame.common.net.NetError

class EmptyResponseCallback : ResponseCallback<CommonActivityResponseBean> {

    override fun onSuccess(response: CommonActivityResponseBean) {
    }

    override fun onEmpty() {
    }

    override fun onError(error: NetError) {
    }

}
