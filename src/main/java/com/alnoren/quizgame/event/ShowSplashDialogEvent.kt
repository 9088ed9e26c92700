package com.alnoren.quizgame.event

/** Posted on the EventBus when Home or Recents interrupts the start, so the splash dialog shows again. */
class ShowSplashDialogEvent
