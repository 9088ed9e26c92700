/*
 * Keeps one local user id in shared preferences. An empty stored value triggers generating, saving
 * and committing a new id, and later calls return the saved one.
 */
package com.alnoren.quizgame.function.wifi.mine

import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.pref.SharedPrefs

class MineModel : ViewModel() {

    fun getUserLocalId(): String {
        return SharedPrefs.getInstance().getString("key_user_local_id", "").run {
            if (isEmpty()) {
                val id = generateUserId()
                val prefs = SharedPrefs.getInstance()
                prefs.putString("key_user_local_id", id)
                prefs.commit()
                id
            } else {
                this
            }
        }
    }

    private fun generateUserId(): String {
        // Always nine digits: a fixed 9 plus eight random digits from 0 to 9, for example
        // 912345678.
        var id = "9"
        repeat(8) {
            id += (0..9).random()
        }
        return id
    }
}
