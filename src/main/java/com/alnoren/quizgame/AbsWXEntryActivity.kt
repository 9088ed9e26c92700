/*
 * Receives the result of a WeChat SDK request in a full-screen activity with no action bar, turns
 * it into a WeChatAuthInfoRequestBean and hands that to the shared UserViewModel. onCreate builds
 * the IWXAPI for the app id and passes the launching intent to it with this activity as handler,
 * so the SDK calls back into onResp. onResp fills the bean, reports it and then finishes the
 * activity.
 */
package com.alnoren.quizgame

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.bean.WeChatAuthInfoRequestBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

abstract class AbsWXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    /**
     * Taken from the app-wide provider rather than from this activity, so the result reaches the
     * same UserViewModel instance that other screens read, even though this activity finishes
     * right away.
     */
    private val viewModel: UserViewModel by lazy {
        AppViewModelProvider.getInstance().get(UserViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        api = WXAPIFactory.createWXAPI(
            this,
            WeChatAuthInfoRequestBean.APP_ID,
            true
        )
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp) {
        val type = baseResp.type
        val weChatResponse = WeChatAuthInfoRequestBean()
        // The auth code is filled in only for a successful SendAuth response; denied, cancelled
        // and unknown errors leave it unset, and only type and errorCode tell the observer what
        // happened.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    val weChatAuthCode = (baseResp as SendAuth.Resp).code
                    weChatResponse.code = weChatAuthCode
                    val message = "\u767b\u9646\u6210\u529f:$weChatAuthCode"
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
            }
            else -> {
                val message = "\u672a\u77e5\u9519\u8bef:${baseResp.errCode}"
            }
        }
        weChatResponse.type = type
        weChatResponse.errorCode = baseResp.errCode
        // Reached for every error code, so the view model hears about failures and cancellations
        // as well as successes.
        viewModel.onWeChatAuthResult(weChatResponse)
        finish()

    }
}
