/*
 * Opens menu icons on a very tall screen and reads all the texts to count manual sections and
 * achievement cards. Language and unlocks are set by writing a profile directly, not through the
 * UI.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// The manuals and the achievements, on a screen tall enough to show every card at once.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h10000dp")
class InfoScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    @Test
    fun manualsShowTwelveSectionsInEnglishAndSpanish() {
        compose.clickMenuIcon(4)
        val english = compose.texts()
        assertEquals(12, english.count { it.endsWith(" MODE") || it.endsWith("PILOT PROFILE") })
        assertTrue("🕙 COUNTDOWN MODE" in english)

        val auth = compose.activity.authViewModel
        auth.updateProfile(UserProfile(uid = auth.user.value!!.uid, language = "es"))
        compose.waitForIdle()
        val spanish = compose.texts()
        // Spanish titles put MODO between the emoji and the mode's name, which is why contains("
        // MODO ") is used rather than endsWith.
        assertEquals(12, spanish.count { it.contains(" MODO ") || it.endsWith("PERFIL DE PILOTO") })
        assertTrue("🕙 MODO CONTRARRELOJ" in spanish)
    }

    @Test
    fun achievementsShowUnlockedOnesAndHideLockedSecrets() {
        val auth = compose.activity.authViewModel
        auth.updateProfile(UserProfile(uid = auth.user.value!!.uid, unlockedAchievements = listOf("novice_pilot", "hacking")))
        compose.waitForIdle()
        compose.clickMenuIcon(0)
        val texts = compose.texts()
        // The total comes from AchievementRegistry, so the test fixes only the unlocked count of
        // 2.
        assertTrue("2 / ${AchievementRegistry.achievements.size} UNLOCKED" in texts)
        assertTrue(texts.containsAll(listOf("NOVICE PILOT", "Complete your first 10-click Classic game.", "HACKING", "Follow the sequence on Big grid and finish the game.")))
        // Each unlocked card carries a text starting with UNLOCKED, so the two profile unlocks
        // give two such texts.
        assertEquals(2, texts.count { it.startsWith("UNLOCKED") })
        // EMPANAO and POR POCO stay hidden: a title and a description each.
        assertEquals(4, texts.count { it == "???" })
        assertTrue("Secrets" in texts)
    }
}
