/*
 * Sets the chosen grid size on the game view model, then saves it into the current user profile
 * through the auth view model.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.State
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameViewModel

internal class SetGridSizeAction(
    private val gameViewModel: GameViewModel,
    private val size: String,
    private val profile: State<UserProfile?>,
    private val authViewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        gameViewModel.setGridSize(size)
        // A null profile skips the save, and the copy changes only gridSize.
        profile.value?.let { currentUserProfile ->
            authViewModel.updateProfile(currentUserProfile.copy(gridSize = size))
        }
    }
}
