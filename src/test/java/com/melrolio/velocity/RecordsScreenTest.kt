/*
 * Seeds Firestore's records collection and the app's Room database directly, then reads the
 * records screens' texts through MainActivity. The first test checks filtering by clicks, grid and
 * mode, one best row per pilot, and the guest's local rows. The second signs a verified pilot into
 * the activity and opens the personal history.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.model.Player
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

// The global and the personal records screens.
@RunWith(AndroidJUnit4::class)
class RecordsScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    /**
     * Every record uses 25 clicks on a Medium grid, matching the filters the first test taps.
     */
    private fun record(name: String, time: String, userId: String, gameType: String = "Classic") =
        Player(name = name, time = time, clicks = 25, gridSize = "Medium", gameType = gameType, userId = userId)

    @Test
    fun globalRecordsFilterAndKeepOneBestPerPilotWithLocalRecordsForGuests() {
        val records = FirebaseFirestore.getInstance().collection("records")
        // These records are written straight to Firestore, so they skip uploadRecord's sign-in and
        // validation.
        listOf(
            record("Ana", "00:10.00", "ana"), record("Ana", "00:08.00", "ana"), record("Bea", "00:09.00", "bea"),
            record("Ana", "00:03.00", "ana", "Countdown"), record("Bea", "00:05.00", "bea", "Countdown")
        ).forEach { records.document(it.id).set(it) }
        runBlocking {
            // Opens velocity.db from the activity's context and stores a row under the anonymous
            // user's uid. The screen is expected to list it among the local records.
            Room.databaseBuilder(compose.activity, AppDatabase::class.java, "velocity.db").build().getPlayerDao()
                .insertRecord(record("Guest", "00:12.34", compose.activity.authViewModel.user.value!!.uid))
        }

        compose.onNodeWithText("GLOBAL RECORDS").performClick()
        compose.onNodeWithText("25").performClick()
        compose.onNodeWithText("MEDIUM").performClick()
        // The guest's row comes from Room's own thread.
        waitUntil { "00:12.34" in compose.texts() }
        val classic = compose.texts()
        // One row per pilot remains: the 08.00 best rather than the 10.00 for the pilot with two.
        // The local guest row follows the global ones.
        assertEquals(listOf("00:08.00", "00:09.00", "00:12.34"), classic.filter { it.startsWith("00:") })
        assertEquals(listOf("Ana", "Bea", "Guest"), classic.filter { it in listOf("Ana", "Bea", "Guest") })
        compose.onNodeWithText("YOUR LOCAL RECORDS").assertExists()

        compose.onNodeWithText("COUNTDOWN").performClick()
        compose.waitForIdle()
        // In Countdown the longer time ranks first.
        assertEquals(listOf("00:05.00", "00:03.00"), compose.texts().filter { it.startsWith("00:") })
    }

    @Test
    fun historyIconShowsTheSignedInPilotsPersonalBest() = runBlocking {
        val firebase = FirebaseManager()
        firebase.registerWithEmail("personal@velocity.test", "secret1")
        FirebaseAuth.getInstance().currentUser!!.isEmailVerified = true
        listOf("00:07.10", "00:06.20").forEach {
            firebase.uploadRecord(Player(name = "Solo", time = it, clicks = 10, gridSize = "Small", gameType = "Classic"))
        }
        // Signing in through the activity's own AuthViewModel makes the history screen show this
        // account's records.
        compose.activity.authViewModel.signInWithEmail("personal@velocity.test", "secret1")
        compose.waitForIdle()

        compose.clickMenuIcon(1)
        val texts = compose.texts()
        assertTrue("PERSONAL BEST" in texts)
        // Of 07.10 and 06.20, only the faster one is shown as the best.
        assertEquals(listOf("00:06.20"), texts.filter { it.startsWith("00:") })
    }
}
