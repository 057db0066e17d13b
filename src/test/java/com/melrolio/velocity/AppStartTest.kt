/*
 * Launches MainActivity and checks the first screen, the sign-in state, and how the menu music
 * reacts to lifecycle changes, the language button and mute. RuleChain runs HostRule's setup
 * before the compose rule launches the activity, and its teardown after the activity is gone, so
 * every test starts on what HostRule has prepared.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun startsOnTheMenuWithMusicThatFollowsTheActivity() {
        compose.onNodeWithText("VELOCITY").assertExists()
        compose.onNodeWithText("START ENGINE").assertExists()
        compose.onNodeWithText("0").assertExists()
        // A fresh start signs in anonymously, and the user already exists when the first screen is
        // checked.
        assertTrue(compose.activity.authViewModel.user.value!!.isAnonymous)
        assertTrue(musicPlayer()!!.isPlaying)

        // Moving the scenario back to STARTED pauses the activity. The music must stop there and
        // play again once the activity is RESUMED.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(musicPlayer()!!.isPlaying)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(musicPlayer()!!.isPlaying)
    }

    @Test
    fun languageButtonSwitchesTheMenuToSpanishAndKeepsItInTheProfile() {
        compose.waitForIdle()
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("INICIAR PARTIDA").assertExists()
        assertEquals("es", compose.activity.authViewModel.profile.value?.language)
    }

    @Test
    fun muteStateSurvivesANewStart() {
        compose.onNodeWithContentDescription("Toggle Sound").performClick()
        assertFalse(musicPlayer()!!.isPlaying)
        // recreate destroys and rebuilds the activity, so the muted state has to live outside it
        // for the next check to pass.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(musicPlayer()!!.isPlaying)
        compose.onNodeWithContentDescription("Toggle Sound").performClick()
        assertTrue(musicPlayer()!!.isPlaying)
    }
}
