package com.alnoren.quizgame.event

/** Posted on EventBus when the app is reopened after Home or Recents. */
class ShowSplashDialogEvent
