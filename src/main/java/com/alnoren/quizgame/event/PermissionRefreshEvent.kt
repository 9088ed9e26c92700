package com.alnoren.quizgame.event

/** Posted on the EventBus when the location permission may have changed, so pages re-check it. */
class PermissionRefreshEvent
