// Stand-in for the CS user SDK's UserInfoManager (sdk.user.core), which is not served: keeps a
// device user id in the app's own preferences.
package sdk.user.core.data.info

import android.content.Context
import java.util.UUID

object UserInfoManager {

    var userId: String? = null
        private set

    fun init(context: Context) {
        val prefs = context.getSharedPreferences("sdk_user_core", Context.MODE_PRIVATE)
        userId = prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("user_id", it).apply()
        }
    }
}
