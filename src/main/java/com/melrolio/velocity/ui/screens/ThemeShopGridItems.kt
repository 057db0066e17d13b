/*
 * Adds one lazy grid cell for each theme in ThemeRegistry. Each cell is told whether its theme is
 * owned, selected and affordable with the current coins. The caller supplies the purchases, the
 * selected id, the coins and the profile state, so cells change only when the caller recomposes
 * with new values.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import com.melrolio.velocity.model.GameTheme
import com.melrolio.velocity.model.ThemeRegistry
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.AuthViewModel

/**
 * The themes tab's grid: every theme of ThemeRegistry, keyed by its id, bought or selected through
 * PurchaseThemeAction.
 */
internal fun LazyGridScope.ThemeShopGridItems(
    purchasedThemes: List<String>,
    selectedThemeId: String,
    coins: Int,
    lang: String,
    authViewModel: AuthViewModel,
    profile: State<UserProfile?>,
) {
    val items = ThemeRegistry.themes
    // Positional arguments: the count, the key factory, a null span so each theme uses the default
    // single cell, and a content type per index.
    items(
        items.size,
        ThemeGridItemKey(GameTheme::id, items),
        null,
        { index -> NoThemeContentType(items[index]) },
    ) { index ->
        val theme = items[index]
        // canAfford is inclusive: 100 coins can afford a theme priced 100.
        ThemeShopItem(
            theme = theme,
            isPurchased = purchasedThemes.contains(theme.id),
            isSelected = selectedThemeId == theme.id,
            canAfford = coins >= theme.price,
            lang = lang,
            onAction = PurchaseThemeAction(purchasedThemes, theme, authViewModel, coins, profile),
        )
    }
}
