/*
 * Holds one process-wide ViewModelProvider backed by its own ViewModelStore, so view models
 * obtained through getInstance are not tied to any activity or fragment and are shared across
 * them. Its factory builds three view models around the user data of the shared UserViewModel,
 * fetching that view model from the same singleton. Requesting one of those three therefore first
 * creates or reuses UserViewModel in the same store.
 */
package com.alnoren.quizgame

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.quiz.QuizPropertyViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel

class AppViewModelProvider(factory: ViewModelProvider.Factory) : ViewModelProvider(
    ViewModelStore(), factory
) {
    class AppViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Matching is on the exact class, so a subclass of a listed view model falls to the
            // else branch and is built through its no-argument constructor.
            return when (modelClass) {
                GlobalPropertyViewModel::class.java -> {
                    GlobalPropertyViewModel(
                        getInstance().get(
                            UserViewModel::class.java
                        ).getUserData()
                    )
                }
                QuizPropertyViewModel::class.java -> {
                    QuizPropertyViewModel(
                        getInstance().get(
                            UserViewModel::class.java
                        ).getUserData()
                    )
                }
                CoinOptViewModel::class.java -> {
                    CoinOptViewModel(
                        getInstance().get(
                            UserViewModel::class.java
                        ).getUserData()
                    )
                }
                NetProfitViewModel::class.java -> {
                    NetProfitViewModel()
                }
                else -> {
                    // Any view model created here must have a public no-argument constructor, or
                    // newInstance throws.
                    modelClass.newInstance()
                }
            } as T
        }
    }

    companion object {
        fun getInstance(): AppViewModelProvider {
            return SingletonHolder.instance
        }
    }

    /**
     * The instance is created when SingletonHolder is first loaded, which happens on the first
     * getInstance call, and is reused after that.
     */
    class SingletonHolder {
        companion object {
            val instance = AppViewModelProvider(AppViewModelFactory())
        }
    }
}
