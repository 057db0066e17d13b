/*
 * Builds the new profile by copying the one in profileState at tap time and hands it to
 * AuthViewModel.updateProfile. The owned-theme list and coin count are fixed when the action is
 * created. A null profile sends nothing, and so does a theme that is neither owned nor affordable.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.State
import com.melrolio.velocity.model.GameTheme
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel
import kotlin.jvm.internal.Lambda

// Selects an owned theme, or buys and selects it when the coins suffice.
internal class PurchaseThemeAction(
    private val purchasedThemes: List<String>,
    private val theme: GameTheme,
    private val authViewModel: AuthViewModel,
    private val coins: Int,
    private val profileState: State<UserProfile?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (purchasedThemes.contains(theme.id)) {
            profileState.value?.copy(selectedThemeId = theme.id)
                ?.let(authViewModel::updateProfile)
        } else if (coins >= theme.price) {
            // The captured purchasedThemes stays unchanged; the new id goes into a separate copy.
            val newIds = purchasedThemes.toMutableList().also { it.add(theme.id) }
            // The price is subtracted from the captured coins, not the profile's own field. With
            // 80 coins and an 80-price theme, the balance becomes 0.
            profileState.value?.copy(
                coins = coins - theme.price,
                purchasedThemes = newIds,
                selectedThemeId = theme.id,
            )?.let(authViewModel::updateProfile)
        }
    }
}
