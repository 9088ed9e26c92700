/*
 * Builds an A/B config object from the JSON string stored under KEY_AB_CONFIG_<id>, read afresh on
 * each call. Only id 1151 is known, and a missing entry yields an empty config.
 */
package com.ls.lslib.abtest

import com.ls.lslib.PreferenceHelper
import com.ls.lslib.abtest.config.NewsSourceConfig
import com.ls.lslib.server.ServerConfig

/**
 * A/B configs by id, read from the JSON stored under KEY_AB_CONFIG_<id> in the module's preferences.
 */
object AbTestManager {

    fun getConfig(id: Int): Any {
        val json = PreferenceHelper.get(ServerConfig.context).get("KEY_AB_CONFIG_$id", "")
        return when (id) {
            1151 -> NewsSourceConfig(json)
            else -> throw IllegalArgumentException("unknown config $id")
        }
    }
}
