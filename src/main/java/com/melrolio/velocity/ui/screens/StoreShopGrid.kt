/*
 * Fills the tile shop's lazy grid. When called with the grid scope, it adds one item per entry in
 * TileRegistry.skins and draws each one with GridItemContent. The profile values, language,
 * refresh counter, view model and picker launcher given at construction are passed unchanged to
 * every cell.
 */
package com.melrolio.velocity.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrolio.velocity.model.TileRegistry
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel
import kotlin.jvm.internal.Lambda

internal class StoreShopGrid(
    private val purchasedIds: List<String>,
    private val selectedId: String,
    private val coins: Int,
    private val lang: String,
    private val refreshTrigger: MutableState<Int>,
    private val authViewModel: AuthViewModel,
    private val profileState: State<UserProfile?>,
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : Lambda<Unit>(1), Function1<LazyGridScope, Unit> {
    override fun invoke(scope: LazyGridScope) {
        val items = TileRegistry.skins
        // The two nulls leave key and span at the grid defaults, so items are keyed by position
        // and fill one cell each. Every content type resolves to null through NoContentType.
        scope.items(
            items.size,
            null,
            null,
            GridItemContentTypeLambda(NoContentType, items),
        ) { index ->
            GridItemContent(
                items, purchasedIds, selectedId, coins, lang, refreshTrigger,
                authViewModel, profileState, launcher, index,
            )
        }
    }
}
