package com.melrolio.velocity

import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.melrolio.velocity.data.audio.SoundManager
import com.melrolio.velocity.util.AchievementManager
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameState
import com.melrolio.velocity.viewmodel.GameViewModel
import java.time.Duration
import kotlinx.coroutines.MainScope
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The host's part, before the activity starts: media info for MediaPlayer (Robolectric has no
 * decoder), the date, unlocks announced on the main thread, and no account left signed in by an
 * earlier test of the same process.
 */
class HostRule : ExternalResource() {
    override fun before() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The app's clock is Robolectric's; it starts at today's date, as java.util.Calendar does.
        SystemClock.setCurrentTimeMillis(java.util.Date().time)
        // On a device the banner's collector resumes on the main thread whichever thread announces
        // an unlock; the compose test rule resumes it, and recomposes, on the announcing thread.
        AchievementManager::class.java.getDeclaredField("scope").apply { isAccessible = true }.set(null, MainScope())
        FirebaseAuth.getInstance().signOut()
    }
}

// Every text on screen, merged or not.
fun ComposeTestRule.texts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

// Runs the main looper's tasks due in the next ms milliseconds (view model delays, the game clock).
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

val ComponentActivity.gameViewModel get() = ViewModelProvider(this)[GameViewModel::class.java]
val ComponentActivity.authViewModel get() = ViewModelProvider(this)[AuthViewModel::class.java]

fun musicPlayer(): MediaPlayer? =
    SoundManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(SoundManager) as MediaPlayer?

// Plays the running round as a player would: waits out the 3-2-1, then every 50 ms clears the
// bombs and taps a lit pad, until the round ends.
fun GameViewModel.playRound() {
    idleFor(3_100)
    while (gameState.value == GameState.PLAYING) {
        idleFor(50)
        overloadPads.value.forEach(::onButtonClicked)
        selectedButtonIndices.value.firstOrNull()?.let(::onButtonClicked)
    }
}

// Runs the main looper until the condition holds, giving background work (Room) time to finish.
fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

// The menu's icon buttons, in screen order: 0 achievements, 1 personal records, 2 store,
// 3 language, 4 manuals, 5 settings.
fun ComposeTestRule.clickMenuIcon(index: Int) {
    onAllNodes(hasClickAction())[index].performClick()
    waitForIdle()
}
