/*
 * Every event names its module and only Failed adds a value, the SDK's error code; helpers wrap
 * events in Event.
 */
package com.alnoren.quizgame.common.ad

/**
 * Outcome of one ad load for a module, as posted by AdManager.
 */
sealed class AdLoadEvent(val moduleId: Int) {

    class Loaded(moduleId: Int) : AdLoadEvent(moduleId)

    class Failed(moduleId: Int, val errorCode: Int) : AdLoadEvent(moduleId)
}
