/*
 * Sets the chosen game type on the game view model, then saves it into the current user profile
 * through the auth view model.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.State
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameViewModel

internal class SetGameTypeAction(
    private val gameViewModel: GameViewModel,
    private val type: String,
    private val profile: State<UserProfile?>,
    private val authViewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        gameViewModel.setGameType(type)
        // A null profile skips the save, and the copy changes only gameType.
        profile.value?.let { currentUserProfile ->
            authViewModel.updateProfile(currentUserProfile.copy(gameType = type))
        }
    }
}
