/*
 * Renders a two-tab store where the player buys and picks tile skins and themes, with labels in
 * Spanish when the profile language is "es" and English otherwise. StoreScreen collects the
 * profile from AuthViewModel and turns missing fields into defaults. It hands those values to grid
 * builders that place TileShopItem and ThemeShopItem cards. It also registers a photo picker for
 * the custom tile: a picked image is saved to storage, and a counter is bumped so the tile cards
 * reload the bitmap. The first save also adds an achievement and coins to the profile.
 */
package com.melrolio.velocity.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrolio.velocity.model.GameTheme
import com.melrolio.velocity.model.TileSkin
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.util.AchievementManager
import com.melrolio.velocity.util.ImageStorage
import com.melrolio.velocity.viewmodel.AuthViewModel

/**
 * Hosts the whole store. It builds the top bar, the tab row and, depending on the selected tab,
 * either the tile grid or the theme grid. The picker callback is the only place here that writes
 * to the profile; purchases and selections go through the callbacks that the grid builders wire
 * up.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreScreen(
    authViewModel: AuthViewModel,
    onBackClicked: () -> Unit
) {
    // Kept as a State object and not only as a delegated value, because the grid builders below
    // receive the State itself, while the rest of this function reads the plain value through
    // profile.
    val profileState = authViewModel.profile.collectAsState()
    val profile by profileState
    // While the profile is null, the store still renders: 0 coins, only "default" owned and
    // selected, English labels.
    val coins = profile?.coins ?: 0
    val purchasedIds = profile?.purchasedTiles ?: listOf("default")
    val selectedId = profile?.selectedTileId ?: "default"
    val lang = profile?.language ?: "en"

    val context = LocalContext.current
    // Counts how many custom images have been saved. TileShopItem uses it as a remember key, so
    // each increment makes the custom tile reload its bitmap instead of showing a cached one.
    val refreshTrigger = remember { mutableStateOf(0) }

    // PickVisualMedia hands back a null Uri when the user closes the picker without choosing, so
    // nothing is saved or rewarded in that case.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? ->
            if (uri != null) {
                // The image is stored before the counter is bumped, so any reload triggered by the
                // bump reads the new file.
                ImageStorage.saveCustomTile(context, uri)
                refreshTrigger.value++
                
                // Unlock the custom tile achievement the first time an image is saved
                val currentProfile = profile
                // profile is a delegated local, so reading it here yields the state's value when
                // the result arrives, not the value at first composition.
                if (currentProfile != null) {
                    // The list is copied so the additions below do not touch the current profile's
                    // list. If the profile has no achievement list, the callback returns early:
                    // the image is still saved and shown, but no reward is given.
                    val currentUnlocked = currentProfile.unlockedAchievements?.toMutableList() ?: return@rememberLauncherForActivityResult
                    // The achievement is only granted if its id is not already in the list, so
                    // saving another image later gives no further coins.
                    if (!currentUnlocked.contains("custom_tile_created")) {
                        currentUnlocked.add("custom_tile_created")
                        // Example: with 350 coins, the updated profile holds 550 and the list now
                        // contains "custom_tile_created".
                        val updatedProfile = profile?.copy(
                            unlockedAchievements = currentUnlocked,
                            coins = (profile?.coins ?: 0) + 200
                        ) ?: return@rememberLauncherForActivityResult

                        // The list that now includes the new achievement is checked. A non-null
                        // result is an extra id that gets its own reward in the same update.
                        val masterId = AchievementManager.checkAllAchievementsMaster(currentUnlocked)
                        // Continuing the example: if a master id comes back, coins go from 550 to
                        // 5550 and the list gains that id as well. Otherwise the profile with 550
                        // is kept.
                        val finalProfile = if (masterId != null) {
                            currentUnlocked.add(masterId)
                            // The master notification is emitted before the profile is saved. The
                            // custom-tile notification is emitted only after it.
                            AchievementManager.emitManualNotification(masterId)
                            updatedProfile.copy(
                                unlockedAchievements = currentUnlocked,
                                coins = updatedProfile.coins + 5000
                            )
                        } else {
                            updatedProfile
                        }

                        // One update carries both rewards, so the profile is written once per
                        // image save at most.
                        authViewModel.updateProfile(finalProfile)
                        AchievementManager.emitManualNotification("custom_tile_created")
                    }
                }
            }
        }
    )

    // The top bar and the body share the deepSpace background, and the coin count in the bar
    // refreshes whenever the collected profile changes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { StoreTitle(lang) },
                navigationIcon = {
                    BackNavigationIcon(onBackClicked)
                },
                actions = {
                    CoinsBadge(coins)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = deepSpace)
            )
        },
        containerColor = deepSpace
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 0 shows tiles and any other value shows themes. The State object itself goes to
            // StoreScreenTabs so the tabs can change it, while selectedTab reads it here.
            val selectedTabState = remember { mutableStateOf(0) }
            var selectedTab by selectedTabState

            // The indicator lambda receives the positions of the tabs, and TabIndicator indexes
            // them with selectedTab.
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = deepSpace,
                contentColor = neonCyan,
                indicator = { tabPositions -> TabIndicator(selectedTab, tabPositions) },
                tabs = { StoreScreenTabs(selectedTabState, lang) }
            )

            if (selectedTab == 0) {
                Text(
                    text = if (lang == "es") "Personaliza tus baldosas activas" else "Customize your active pads",
                    modifier = Modifier.padding(16.dp),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )

                // weight(1f) lets the grid take the height left under the hint text, so it scrolls
                // inside the column. The two fixed columns give cards of equal width.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // StoreShopGrid returns a function that takes the grid scope, so it is invoked
                    // here with this to add its items to the grid.
                    StoreShopGrid(
                        purchasedIds = purchasedIds,
                        selectedId = selectedId,
                        coins = coins,
                        lang = lang,
                        refreshTrigger = refreshTrigger,
                        authViewModel = authViewModel,
                        profileState = profileState,
                        launcher = launcher
                    ).invoke(this)
                }
            } else {
                // The theme tab uses its own defaults: with no profile, "classic" is the only
                // owned theme and it counts as selected.
                val purchasedThemes = profile?.purchasedThemes ?: listOf("classic")
                val selectedThemeId = profile?.selectedThemeId ?: "classic"

                Text(
                    text = if (lang == "es") "Personaliza la interfaz global" else "Customize the global interface",
                    modifier = Modifier.padding(16.dp),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )

                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Unlike the tile grid, this builder is called directly as a grid-scope
                    // extension. It receives the State under the name profile.
                    ThemeShopGridItems(
                        purchasedThemes = purchasedThemes,
                        selectedThemeId = selectedThemeId,
                        coins = coins,
                        lang = lang,
                        authViewModel = authViewModel,
                        profile = profileState
                    )
                }
            }
        }
    }
}

/**
 * Draws one tile-skin card. The preview is either the saved custom image or a colour swatch, and
 * the footer shows one of three states: selected, purchased, or the price. Clicking anywhere on
 * the card calls onAction. The caller decides what a click means, for example buying or selecting.
 */
@Composable
fun TileShopItem(
    skin: TileSkin,
    isPurchased: Boolean,
    isSelected: Boolean,
    canAfford: Boolean,
    lang: String,
    refreshTrigger: Int,
    onAction: () -> Unit,
    onUploadImage: () -> Unit
) {
    val context = LocalContext.current
    // Storage is read only when skin or refreshTrigger changes, not on every recomposition.
    // Non-custom skins skip the read and use null.
    val customBitmap = remember(skin, refreshTrigger) {
        if (skin.isCustom) ImageStorage.loadCustomTile(context) else null
    }

    // Selected wins over purchased, so the selected skin always has a yellow border even though it
    // is also owned.
    val borderColor = when {
        isSelected -> Color.Yellow
        isPurchased -> skin.primaryColor
        else -> Color.Gray.copy(alpha = 0.3f)
    }

    // The branches are checked in order: the custom image first, then a two-colour gradient, then
    // a solid fill.
    val backgroundBrush = if (skin.isCustom && customBitmap != null) {
        // Transparent placeholders to cleanly allow the image to dominate on top
        Brush.linearGradient(listOf(Color.Transparent, Color.Transparent))
    } else if (skin.isGradient && skin.secondaryColor != null) {
        // A gradient needs both the flag and a non-null second colour. A gradient skin without one
        // falls through to the solid fill.
        Brush.linearGradient(listOf(skin.primaryColor, skin.secondaryColor))
    } else {
        // A gradient of one colour repeated gives a solid fill while keeping every branch a Brush
        // for background().
        Brush.linearGradient(listOf(skin.primaryColor, skin.primaryColor))
    }

    // The click covers the whole card, including unaffordable items, so onAction also receives
    // clicks the player cannot pay for. The shadow grows from 4dp to 12dp when the item is
    // selected.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onAction() }
            .shadow(
                elevation = if (isSelected) 12.dp else 4.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = skin.primaryColor
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1B1E26)),
        border = BorderStroke(2.dp, borderColor)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Builds the Tile box or draws the chosen image clipped to its shape
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(backgroundBrush)
                    .border(2.dp, skin.glowColor ?: Color.White, RoundedCornerShape(12.dp))
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(12.dp),
                        ambientColor = skin.glowColor ?: skin.primaryColor
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A custom skin that has no stored image falls back to the brush fill, so it still
                // shows a coloured square. Crop fills the 60dp square and cuts off the overflow.
                if (skin.isCustom && customBitmap != null) {
                    Image(
                        bitmap = customBitmap,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Any language other than "es" gets the English name.
            Text(
                text = if (lang == "es") skin.nameEs else skin.nameEn,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The footer states are nested so that selected is only shown for an owned item. An
            // unowned item always shows its price, whatever isSelected is.
            if (isPurchased) {
                if (isSelected) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Default.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color.Yellow
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = if (lang == "es") "Elegido" else "Selected",
                                color = Color.Yellow,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // The upload button only appears on the custom skin once it is owned and
                        // selected. Before that, the picker cannot be reached from this card.
                        if (skin.isCustom) {
                            Spacer(modifier = Modifier.height(8.dp))
                            TextButton(
                                onClick = onUploadImage,
                                colors = ButtonDefaults.textButtonColors(contentColor = neonCyan),
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                UploadImageLabel(lang)
                            }
                        }
                    }
                } else {
                    Text(
                        text = if (lang == "es") "Comprado" else "Purchased",
                        color = skin.primaryColor,
                        fontSize = 12.sp
                    )
                }
            } else {
                // canAfford only changes the icon and colour here: a coin in yellow if affordable,
                // otherwise a grey lock.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = if (canAfford) Icons.Default.MonetizationOn else Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (canAfford) Color.Yellow else Color.Gray
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = skin.price.toString(),
                        color = if (canAfford) Color.Yellow else Color.Gray,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Draws one theme card with the same border, shadow and footer rules as TileShopItem. Its preview
 * is a split swatch, and it has no image loading or upload button.
 */
@Composable
fun ThemeShopItem(
    theme: GameTheme,
    isPurchased: Boolean,
    isSelected: Boolean,
    canAfford: Boolean,
    lang: String,
    onAction: () -> Unit
) {
    val borderColor = when {
        isSelected -> Color.Yellow
        isPurchased -> theme.primaryColor
        else -> Color.Gray.copy(alpha = 0.3f)
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onAction() }
            .shadow(
                elevation = if (isSelected) 12.dp else 4.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = theme.primaryColor
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1B1E26)),
        border = BorderStroke(2.dp, borderColor)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Theme mini-preview (split backgroundColor & primaryColor)
            Row(
                modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(2.dp, theme.hudColor, RoundedCornerShape(12.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both halves weigh 1f, so each takes 30dp of the 60dp preview, background colour
                // on the left and primary colour on the right.
                Box(modifier = Modifier.weight(1f).fillMaxHeight().background(theme.backgroundColor))
                Box(modifier = Modifier.weight(1f).fillMaxHeight().background(theme.primaryColor))
            }

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = if (lang == "es") theme.nameEs else theme.nameEn,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Same three footer states as the tile card, minus the upload button.
            if (isPurchased) {
                if (isSelected) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Yellow
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = if (lang == "es") "Elegido" else "Selected",
                            color = Color.Yellow,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                } else {
                    Text(
                        text = if (lang == "es") "Comprado" else "Purchased",
                        color = theme.primaryColor,
                        fontSize = 12.sp
                    )
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = if (canAfford) Icons.Default.MonetizationOn else Icons.Default.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = if (canAfford) Color.Yellow else Color.Gray
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = theme.price.toString(),
                        color = if (canAfford) Color.Yellow else Color.Gray,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Shows the screen title in the profile language.
 */
@Composable
fun StoreTitle(lang: String) {
    Text(
        text = if (lang == "es") "TIENDA" else "STORE",
        color = neonCyan,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Leaves navigation to the caller, which receives the click through onBackClicked.
 */
@Composable
fun BackNavigationIcon(onBackClicked: () -> Unit) {
    IconButton(onClick = onBackClicked) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = neonCyan
        )
    }
}

/**
 * Shows the coin balance in the top bar. It is 0 while no profile is loaded, since StoreScreen
 * passes that default.
 */
@Composable
fun CoinsBadge(coins: Int) {
    Row(
        modifier = Modifier.padding(end = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.MonetizationOn,
            contentDescription = "Coins",
            modifier = Modifier.size(20.dp),
            tint = Color.Yellow
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = coins.toString(),
            color = Color.Yellow,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

// A neon line under the selected tab.
@Composable
fun TabIndicator(selectedTab: Int, tabPositions: List<TabPosition>) {
    // tabPositions[selectedTab] requires selectedTab to be a valid tab index. A value outside the
    // tabs would throw.
    TabRowDefaults.SecondaryIndicator(
        modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTab]) },
        color = neonCyan
    )
}

/**
 * Sets no colour, so the label takes the neonCyan content colour of the TextButton that wraps it.
 */
@Composable
fun UploadImageLabel(lang: String) {
    Text(
        text = if (lang == "es") "SUBIR IMAGEN" else "UPLOAD IMAGE",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
