/*
 * Plays a round from the menu in the real MainActivity and checks what it leaves in the profile,
 * the Room database and Firestore. playFromTheMenu presses START ENGINE, then PLAY in the mode
 * dialog. It then either calls playRound on the game view model to win, or idles with no pad
 * pressed to lose. Each test polls with waitUntil for the profile or stored data to change before
 * asserting.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

// What a finished round leaves behind: the saved record, the profile's stats, achievements and coins.
@RunWith(AndroidJUnit4::class)
class AfterRoundTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private val auth get() = compose.activity.authViewModel

    private fun playFromTheMenu(win: Boolean = true) {
        compose.onNodeWithText("START ENGINE").performClick()
        compose.onNodeWithText("PLAY").performScrollTo().performClick()
        compose.waitForIdle()
        // The losing path idles 3_100 + 7_100, 10 200 ms in total, without touching a pad.
        if (win) compose.activity.gameViewModel.playRound() else idleFor(3_100 + 7_100)
        compose.waitForIdle()
    }

    @Test
    fun firstWonClassicRoundCountsStatsUnlocksNovicePilotAndPaysCoins() {
        playFromTheMenu()
        // The wait ends once any coins have been paid.
        waitUntil { auth.profile.value?.coins ?: 0 > 0 }
        val profile = auth.profile.value!!
        assertEquals(listOf(1, 1), listOf(profile.gamesCompleted, profile.winStreak))
        assertEquals(listOf("Classic"), profile.modesWonOnce)
        assertEquals(1, profile.wonCombinations.size)
        assertEquals(10L, profile.lifetimePadClicks)
        // A range rather than an exact value, because real time passes while playRound runs.
        assertTrue(profile.totalPlayTimeMs in 450L..1_000L)
        assertTrue("novice_pilot" in profile.unlockedAchievements)
        // The mission's coin, each achievement's reward and first place in a board nobody beat.
        val achievementCoins = AchievementRegistry.achievements.filter { it.id in profile.unlockedAchievements }.sumOf { it.rewardPoints }
        // Expected coins are 1 for the mission, plus each unlocked achievement's rewardPoints,
        // plus 5. For example, rewards of 10 and 20 give 36.
        assertEquals(1 + achievementCoins + 5, profile.coins)
        compose.onNodeWithText("ACHIEVEMENT UNLOCKED!").assertExists()
        compose.onNodeWithText("+${profile.coins} Coins").assertExists()
    }

    @Test
    fun timedOutRoundResetsTheStreakPaysNothingAndAddsNoCombination() {
        // A streak of 3 is planted so the loss can be seen resetting it.
        auth.updateProfile(UserProfile(uid = auth.user.value!!.uid, winStreak = 3))
        playFromTheMenu(win = false)
        compose.onNodeWithText("MISSION FAILED").assertExists()
        waitUntil { auth.profile.value!!.winStreak == 0 }
        val profile = auth.profile.value!!
        assertEquals(listOf(0, 0), listOf(profile.coins, profile.gamesCompleted))
        assertEquals(emptyList<String>(), profile.wonCombinations)
        // The result follows the profile's language.
        auth.updateProfile(profile.copy(language = "es"))
        // After the language change, the result screen's texts switch to Spanish.
        compose.onNodeWithText("MISIÓN FALLIDA").assertExists()
        compose.onNodeWithText("REPETIR").assertExists()
    }

    @Test
    fun wonRoundIsSavedLocallyAndUploadedForAVerifiedEmailAccount() {
        // Registers through the view model directly, skipping the login screen.
        auth.registerWithEmail("saver@velocity.test", "secret1", "Saver")
        waitUntil { auth.profile.value?.displayName == "Saver" }
        val user = FirebaseAuth.getInstance().currentUser!!
        // The email is marked verified before the round is played.
        user.isEmailVerified = true
        playFromTheMenu()
        val dao = Room.databaseBuilder(compose.activity, AppDatabase::class.java, "velocity.db").build().getPlayerDao()
        waitUntil { runBlocking { dao.getAllRecords().first() }.isNotEmpty() }
        val local = runBlocking { dao.getAllRecords().first() }
        // The single local record carries the profile's name and the user's uid.
        assertEquals(listOf("Saver", user.uid), local.map { listOf(it.name, it.userId) }.single())
        waitUntil {
            runBlocking { FirebaseFirestore.getInstance().collection("records").document(local.single().id).get().await().exists() }
        }
        val uploaded = runBlocking {
            FirebaseFirestore.getInstance().collection("records").document(local.single().id).get().await().toObject(Player::class.java)
        }
        // The Firestore document, found under the local record's id, must hold a Player equal to
        // the local one.
        assertEquals(local.single(), uploaded)
    }
}
