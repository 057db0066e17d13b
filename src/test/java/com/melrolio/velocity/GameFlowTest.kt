/*
 * Drives MainActivity from the menu into rounds and checks what GameViewModel and the profile hold
 * afterwards. UI clicks are mixed with direct calls such as setGameType, startGame and playRound.
 * The game accessor re-reads the activity's view model on every use.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.GameState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

// From the menu into a round: the mode dialog, the game of the week, and a round of every mode.
@RunWith(AndroidJUnit4::class)
class GameFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    private val game get() = compose.activity.gameViewModel

    @Test
    fun modeDialogChoiceStartsTheRoundAndLandsInTheProfile() {
        val auth = compose.activity.authViewModel
        // Gives the current user a profile with default fields. The last assertions read the
        // dialog's choices back from it.
        auth.updateProfile(UserProfile(uid = auth.user.value!!.uid))
        compose.onNodeWithText("START ENGINE").performClick()
        // Each option is scrolled into view before it is clicked: the click count, then the grid,
        // then the mode, then PLAY.
        listOf("25", "BIG", "HARDCORE", "PLAY").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        compose.waitForIdle()
        // 3.1 s outlasts the pre-round count, after which the round is PLAYING.
        idleFor(3_100)
        compose.waitForIdle()

        assertEquals(GameState.PLAYING, game.gameState.value)
        assertEquals(listOf(25, "Big", "Hardcore"), listOf(game.targetClicks.value, game.gridSize.value, game.gameType.value))
        // 25 pads and the back arrow take taps.
        assertEquals(26, compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size)
        val profile = auth.profile.value!!
        assertEquals(listOf(25, "Big", "Hardcore"), listOf(profile.targetClicks, profile.gridSize, profile.gameType))
    }

    @Test
    fun gameOfTheWeekIsMemoryWithTenClicksOnAMediumGridAndStaysSoForARetry() {
        compose.onNodeWithText("GAME OF THE WEEK").performClick()
        // The 3 is checked straight after the tap, before any idling.
        compose.onNodeWithText("3").assertExists()
        assertEquals(listOf(10, "Medium", "Memory"), listOf(game.targetClicks.value, game.gridSize.value, game.gameType.value))
        game.playRound()
        compose.waitForIdle()
        // Waits until the profile has counted the finished round before RETRY is tapped.
        waitUntil { compose.activity.authViewModel.profile.value?.gamesCompleted == 1 }
        compose.onNodeWithText("RETRY").performClick()
        // RETRY must keep ten clicks, Medium and Memory.
        assertEquals(listOf(10, "Medium", "Memory"), listOf(game.targetClicks.value, game.gridSize.value, game.gameType.value))
    }

    @Test
    fun everyModePlaysToTheEndAndTheResultOffersRetryAndExit() {
        compose.onNodeWithText("START ENGINE").performClick()
        compose.onNodeWithText("PLAY").performScrollTo().performClick()
        compose.waitForIdle()
        // Each mode is started and played in turn on the same view model, and every round must
        // reach ten clicks without timing out. Only the last round's result screen is checked
        // after the loop.
        for (mode in listOf("Classic", "Hardcore", "Illusionist", "Synchrony", "Destroyer", "Sequence", "Chaser", "Overload", "Chameleon", "Ghost", "Countdown", "Memory")) {
            game.setGameType(mode)
            game.startGame()
            game.playRound()
            assertFalse(mode, game.isTimeOut.value)
            assertEquals(mode, 10, game.clicksDone.value)
            compose.waitForIdle()
        }
        compose.onNodeWithText("MISSION COMPLETE").assertExists()
        compose.onNodeWithText("RETRY").performClick()
        // RETRY starts a new round, so the opening 3 appears again.
        compose.onNodeWithText("3").assertExists()
        game.playRound()
        compose.onNodeWithText("EXIT").performClick()
        compose.onNodeWithText("START ENGINE").assertExists()
    }
}
