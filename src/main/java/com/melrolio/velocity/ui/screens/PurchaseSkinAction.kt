/*
 * A tap writes its result as a new UserProfile through AuthViewModel.updateProfile. purchasedIds
 * and coins are the values captured when the action was built, but profileState is read at tap
 * time. If that profile is null, nothing is sent. A skin that is neither owned nor affordable also
 * sends nothing.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.State
import com.melrolio.velocity.model.TileSkin
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel
import kotlin.jvm.internal.Lambda

// Selects an owned skin, or buys and selects it when the coins suffice.
internal class PurchaseSkinAction(
    private val purchasedIds: List<String>,
    private val skin: TileSkin,
    private val authViewModel: AuthViewModel,
    private val coins: Int,
    private val profileState: State<UserProfile?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (purchasedIds.contains(skin.id)) {
            profileState.value?.copy(selectedTileId = skin.id)
                ?.let(authViewModel::updateProfile)
        } else if (coins >= skin.price) {
            // Copies the captured list instead of changing it. With 250 coins and a 100-price
            // skin, the stored balance becomes 150.
            val newIds = purchasedIds.toMutableList().also { it.add(skin.id) }
            profileState.value?.copy(
                coins = coins - skin.price,
                purchasedTiles = newIds,
                selectedTileId = skin.id,
            )?.let(authViewModel::updateProfile)
        }
    }
}
