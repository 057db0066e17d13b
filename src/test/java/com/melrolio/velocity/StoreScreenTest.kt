/*
 * Runs the store through MainActivity. openStoreWith writes a starting profile for the current
 * user and opens the store icon. tap clicks a card by its name and waits. The profile accessor
 * re-reads the latest profile for each assertion. Coins, owned lists and selections are checked
 * after every purchase or selection.
 */
package com.melrolio.velocity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.util.ImageStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The store: buying and selecting tiles and themes, and the custom tile's image. A tall screen
// shows every card at once.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class StoreScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private val auth get() = compose.activity.authViewModel
    private val profile get() = auth.profile.value!!

    private fun openStoreWith(start: UserProfile) {
        // The uid is swapped for the signed-in user's, so the store edits the profile the activity
        // shows.
        auth.updateProfile(start.copy(uid = auth.user.value!!.uid))
        compose.waitForIdle()
        compose.clickMenuIcon(2)
    }

    private fun tap(name: String) {
        compose.onNodeWithText(name).performClick()
        compose.waitForIdle()
    }

    @Test
    fun buyingWithEnoughCoinsOwnsAndSelectsTilesAndThemesAndCountsTheCollection() {
        openStoreWith(UserProfile(coins = 1_000))
        tap("Sapphire Pulse")
        // Sapphire Pulse costs 25, so 1,000 falls to 975, and the new tile is selected at once.
        assertEquals(listOf(975, "sapphire"), listOf(profile.coins, profile.selectedTileId))
        tap("Amber Glow")
        assertEquals(listOf("default", "sapphire", "amber"), profile.purchasedTiles)
        // Owning three tiles, the default included, unlocks purchased_tiles_3.
        assertTrue("purchased_tiles_3" in profile.unlockedAchievements)

        compose.onNodeWithText("THEMES").performClick()
        tap("Wild Grass")
        // Amber Glow and Wild Grass together cost 550, taking 975 down to 425.
        assertEquals(listOf(425, "grass"), listOf(profile.coins, profile.selectedThemeId))
        assertEquals(listOf("classic", "grass"), profile.purchasedThemes)
        // The next round draws the chosen skin and theme.
        assertEquals(listOf("amber", "grass"), compose.activity.gameViewModel.run { listOf(selectedSkin.value.id, selectedTheme.value.id) })
    }

    @Test
    fun shortCoinsBuyNothingAndAnOwnedSkinIsSelectedWithoutCharge() {
        openStoreWith(UserProfile(coins = 100, purchasedTiles = listOf("default", "gold"), selectedTileId = "gold"))
        tap("Cosmic Ruler")
        // Tapping a tile the pilot cannot afford leaves coins, selection and ownership unchanged.
        assertEquals(listOf(100, "gold"), listOf(profile.coins, profile.selectedTileId))
        assertEquals(listOf("default", "gold"), profile.purchasedTiles)
        tap("Emerald Neon")
        // Emerald Neon maps to the owned default tile, so it is selected with no charge.
        assertEquals(listOf(100, "default"), listOf(profile.coins, profile.selectedTileId))
    }

    @Test
    fun pickedCustomImageIsSavedAndRewardedOnce() {
        openStoreWith(UserProfile(coins = 0, purchasedTiles = listOf("default", "custom"), selectedTileId = "custom"))
        val picked = Uri.parse("content://media/picker/0/images/7")
        val activity = shadowOf(compose.activity)
        repeat(2) {
            // A new input stream is registered for each pick because the previous read used up the
            // old one.
            shadowOf(compose.activity.contentResolver).registerInputStream(picked, "tile image".byteInputStream())
            tap("UPLOAD IMAGE")
            // Answers the picker launched by the tap with RESULT_OK and the picked Uri.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
            compose.waitForIdle()
        }
        assertNotNull(ImageStorage.loadCustomTile(compose.activity))
        // Two uploads pay 200 coins and one achievement in total, so the reward is given only
        // once.
        assertEquals(200, profile.coins)
        assertEquals(listOf("custom_tile_created"), profile.unlockedAchievements)
    }
}
