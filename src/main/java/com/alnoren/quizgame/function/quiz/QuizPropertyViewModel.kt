/*
 * Only wraps the user LiveData passed in. It adds no state or logic.
 */
package com.alnoren.quizgame.function.quiz

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.function.user.UserData

class QuizPropertyViewModel(val userData: LiveData<UserData?>) : ViewModel()
