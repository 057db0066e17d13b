/*
 * Runs the account flows against the real MainActivity. The compose rule launches the activity,
 * and HostRule is applied around it. Helpers type into a field found by its label and click a node
 * found by its text, waiting for idle after each click. The login screen is reached through LINK
 * ACCOUNT and the settings screen through clickMenuIcon(5). Results are checked in the view
 * models, FirebaseAuth and the Room database as well as on screen.
 */
package com.melrolio.velocity

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.model.Player
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

// The login and the settings screens.
@RunWith(AndroidJUnit4::class)
class AccountScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * With RuleChain, HostRule starts before the activity rule and finishes after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostRule()).around(compose)

    /**
     * Getters rather than stored values, so each read goes to the activity the rule currently
     * holds.
     */
    private val auth get() = compose.activity.authViewModel
    private val game get() = compose.activity.gameViewModel

    /**
     * Requires an editable node that also carries the label text, so plain text with the same
     * words is not matched.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        // Waiting lets the recomposition and effects caused by the click settle before the next
        // step.
        compose.waitForIdle()
    }

    /**
     * Every account registered through this helper gets the password "secret1".
     */
    private fun register(email: String, name: String) {
        click("LINK ACCOUNT")
        type("EMAIL", email)
        type("PASSWORD", "secret1")
        type("PILOT NAME (REGISTER)", name)
        click("REGISTER")
    }

    @Test
    fun registeringWithAPilotNameReturnsToTheMenuWithTheProfileSaved() {
        register("pilot@velocity.test", "Maverick")
        // START ENGINE showing means the login screen returned to the menu on its own once the
        // user was no longer anonymous.
        compose.onNodeWithText("START ENGINE").assertExists()
        compose.onNodeWithText("LINK ACCOUNT").assertDoesNotExist()
        compose.onNodeWithText("LOGIN TO SYNC").assertDoesNotExist()
        assertEquals("Maverick", auth.profile.value!!.displayName)
        assertFalse(auth.user.value!!.isAnonymous)
    }

    @Test
    fun wrongPasswordOrEmptyEmailShowsTheErrorAndStays() {
        // The account is created directly through FirebaseAuth, so this sign-in can fail only
        // because of the password.
        runBlocking { FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@velocity.test", "secret1").await() }
        val wrong = "The password is invalid or the user does not have a password."
        click("LINK ACCOUNT")
        type("EMAIL", "known@velocity.test")
        type("PASSWORD", "wrong-one")
        click("SIGN IN")
        compose.onNodeWithText(wrong).assertExists()

        // Clearing the email is an edit, so the shown error goes away before the next attempt.
        compose.onNode(hasSetTextAction() and hasText("EMAIL")).performTextClearance()
        compose.onNodeWithText(wrong).assertDoesNotExist()
        click("SIGN IN")
        // An empty email gives this message, and the PILOT ACCESS title shows the screen stayed
        // open.
        compose.onNodeWithText("Given String is empty or null").assertExists()
        compose.onNodeWithText("PILOT ACCESS").assertExists()
    }

    @Test
    fun settingsRenameThePilotAndTheirLocalRecordsAndSetTheTileShape() {
        val uid = auth.user.value!!.uid
        // Opens the same database file the app uses, velocity.db, to plant a record for the
        // current user.
        val dao = Room.databaseBuilder(compose.activity, AppDatabase::class.java, "velocity.db").build().getPlayerDao()
        // The record starts with an empty name, so "Ace" can appear only through the rename.
        runBlocking { dao.insertRecord(Player(name = "", time = "00:05.00", clicks = 10, userId = uid)) }
        compose.clickMenuIcon(5)
        click("EDIT")
        type("NEW NAME", "Ace")
        click("SAVE")
        assertEquals("Ace", auth.profile.value!!.displayName)
        // Polls because the stored rename may land after the click has gone idle.
        waitUntil { runBlocking { dao.getAllRecords().first() }.single().name == "Ace" }

        click("CIRCLE")
        assertEquals("Circle", auth.profile.value!!.selectedShape)
        // The shape is checked on the game view model as well as on the profile.
        assertEquals("Circle", game.selectedShape.value)
    }

    @Test
    fun settingsShowVerificationAndBestRecordsAndSignOutToTheDefaults() {
        register("leaver@velocity.test", "Leaver")
        compose.clickMenuIcon(5)
        // A newly registered email account is unverified, so the warning shows.
        compose.onNodeWithText("Your records sync only once your email is verified. Follow the link we sent you.").assertExists()
        FirebaseAuth.getInstance().currentUser!!.isEmailVerified = true
        click("CHECK VERIFICATION")
        compose.onNodeWithText("CHECK VERIFICATION").assertDoesNotExist()
        // With no records yet, both best lines show a dash; the filter keeps only texts that are
        // exactly a dash.
        assertEquals(listOf("—", "—"), compose.texts().filter { it == "—" })

        // The record is uploaded directly through FirebaseManager. Leaving and reopening settings
        // fetches the periodic records again, and this single record is then both the weekly and
        // the monthly best.
        runBlocking { FirebaseManager().uploadRecord(Player(name = "Leaver", time = "00:05.00", clicks = 10, gameType = "Ghost")) }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.clickMenuIcon(5)
        assertEquals(2, compose.texts().count { it == "00:05.00  GHOST · 10" })

        // Non-default choices are set first, so the reset to 10, Small and Classic is visible
        // afterwards.
        game.setTargetClicks(50)
        game.setGridSize("Big")
        game.setGameType("Ghost")
        click("SIGN OUT")
        assertNull(auth.user.value)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(listOf(10, "Small", "Classic"), listOf(game.targetClicks.value, game.gridSize.value, game.gameType.value))
    }
}
