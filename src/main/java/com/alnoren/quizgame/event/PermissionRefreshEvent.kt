package com.alnoren.quizgame.event

/** Posted on EventBus after a permission request has been answered. */
class PermissionRefreshEvent
