/*
 * Draws one tile-shop cell. It takes the skin at the given index and passes TileShopItem flags for
 * owned, selected and affordable. It also passes two click actions: one buys or selects the skin,
 * and one opens the image picker.
 */
package com.melrolio.velocity.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrolio.velocity.model.TileSkin
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel

@Composable
fun GridItemContent(
    items: List<TileSkin>,
    purchasedIds: List<String>,
    selectedId: String,
    coins: Int,
    lang: String,
    refreshTrigger: MutableState<Int>,
    authViewModel: AuthViewModel,
    profileState: State<UserProfile?>,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    index: Int,
) {
    // If index is outside items this throws; StoreShopGrid uses items.size as the item count.
    val skin = items[index]
    // canAfford is true on an exact match, e.g. 100 coins for a 100-price skin. Reading
    // refreshTrigger.value here recomposes the cell when that counter changes.
    TileShopItem(
        skin = skin,
        isPurchased = purchasedIds.contains(skin.id),
        isSelected = selectedId == skin.id,
        canAfford = coins >= skin.price,
        lang = lang,
        refreshTrigger = refreshTrigger.value,
        onAction = PurchaseSkinAction(
            purchasedIds,
            skin,
            authViewModel,
            coins,
            profileState,
        ),
        onUploadImage = PickImageAction(launcher),
    )
}
