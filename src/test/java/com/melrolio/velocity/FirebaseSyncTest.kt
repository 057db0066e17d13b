/*
 * Exercises FirebaseManager against the Firestore records collection and AuthViewModel's sign-in
 * paths. Tests sign in through signInVerified, upload Player records with uploadRecord, and then
 * read them back straight from Firestore with stored, so a refused upload shows up as a missing
 * document. Apart from the unverified case, uploads happen while a verified account is signed in,
 * because the stored record carries the signed-in uid.
 */
package com.melrolio.velocity

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.viewmodel.AuthViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// FirebaseManager's rules for records and AuthViewModel's sign-ins, on the Firebase stand-in.
@RunWith(AndroidJUnit4::class)
class FirebaseSyncTest {
    @get:Rule
    val host = HostRule()

    private val firebase = FirebaseManager()
    private val auth = FirebaseAuth.getInstance()

    /**
     * Registering leaves the new account as the current user, so each call switches who is signed
     * in. The account is then marked verified and its uid returned.
     */
    private suspend fun signInVerified(email: String): String {
        firebase.registerWithEmail(email, "secret1")
        auth.currentUser!!.isEmailVerified = true
        return auth.currentUser!!.uid
    }

    /**
     * Returns null when no document with that id exists, which is how a refused upload is
     * detected.
     */
    private suspend fun stored(id: String) =
        FirebaseFirestore.getInstance().collection("records").document(id).get().await().toObject(Player::class.java)

    @Test
    fun uploadRecordRefusesInvalidRecordsAndStoresAValidOneUnderTheSignedInUid() = runBlocking {
        // The name has padding and userId names another account, so the stored copy shows both
        // trimming and re-owning.
        val valid = Player(name = "  Ana  ", time = "00:07.25", clicks = 25, gridSize = "Medium", gameType = "Memory", userId = "someone-else")
        firebase.registerWithEmail("unverified@velocity.test", "secret1")
        firebase.uploadRecord(valid)
        assertNull(stored(valid.id))

        val uid = signInVerified("upload@velocity.test")
        // Every copy keeps valid's id, so each check looks at the same document, which must stay
        // empty. The cases are a blank name, a time not in mm:ss.cc form, 12 clicks, an unknown
        // grid size, an unknown mode and negative errors.
        listOf(
            valid.copy(name = "   "), valid.copy(time = "7.25"), valid.copy(clicks = 12), valid.copy(gridSize = "Huge"),
            valid.copy(gameType = "Blitz"), valid.copy(errors = -1)
        ).forEach {
            firebase.uploadRecord(it)
            assertNull(stored(it.id))
        }
        firebase.uploadRecord(valid)
        // The accepted record comes back with the name trimmed and userId set to the signed-in
        // uid, and every other field unchanged.
        assertEquals(valid.copy(name = "Ana", userId = uid), stored(valid.id))
    }

    @Test
    fun globalLeaderboardOrdersByTimeAndCountdownByTheLongest() = runBlocking {
        signInVerified("board@velocity.test")
        for (mode in listOf("Synchrony", "Countdown")) {
            listOf("00:12.00", "00:09.40", "00:10.10").forEach {
                firebase.uploadRecord(Player(name = "Ana", time = it, clicks = 50, gridSize = "Small", gameType = mode))
            }
        }
        assertEquals(listOf("00:09.40", "00:10.10", "00:12.00"), firebase.getGlobalLeaderboard(50, "Small", "Synchrony").map { it.time })
        // Countdown ranks the longest time first, and the fourth argument caps the list, so of
        // 12.00, 10.10 and 09.40 only the top two return.
        assertEquals(listOf("00:12.00", "00:10.10"), firebase.getGlobalLeaderboard(50, "Small", "Countdown", 2).map { it.time })
    }

    @Test
    fun updateRecordsNameRenamesOnlyTheSignedInUsersRecords() = runBlocking {
        val other = signInVerified("other@velocity.test")
        val theirs = Player(name = "Bea", time = "00:08.00", clicks = 10, gridSize = "Big", gameType = "Chaser")
        firebase.uploadRecord(theirs)
        val uid = signInVerified("rename@velocity.test")
        val mine = theirs.copy(id = "mine-1", name = "Ana")
        firebase.uploadRecord(mine)

        // The second account is signed in, so renaming under the first account's uid must leave
        // its record untouched.
        firebase.updateRecordsName(other, "Hacker")
        firebase.updateRecordsName(uid, "Ana Star")
        assertEquals("Ana Star", stored(mine.id)!!.name)
        assertEquals("Bea", stored(theirs.id)!!.name)
    }

    @Test
    fun bestRecordInRangeIsTheFastestAndInCountdownTheLongest() = runBlocking {
        val uid = signInVerified("best@velocity.test")
        val now = System.currentTimeMillis()
        // The Long suffix is needed because 40 days is 3,456,000,000 ms, which is beyond Int's
        // maximum of 2,147,483,647.
        listOf("00:11.00" to now, "00:06.00" to now - 40L * 24 * 3_600_000, "00:09.00" to now).forEach { (time, timestamp) ->
            firebase.uploadRecord(Player(name = "Ana", time = time, clicks = 10, gridSize = "Small", gameType = "Classic", timestamp = timestamp))
        }
        // From seven days ago, the 40-day-old 06.00 is out of range, so 09.00 beats 11.00. With a
        // start of 0 every record counts, and 06.00 wins.
        assertEquals("00:09.00", firebase.getBestRecordInRange(uid, now - 7L * 24 * 3_600_000)!!.time)
        assertEquals("00:06.00", firebase.getBestRecordInRange(uid, 0)!!.time)

        val countdownUid = signInVerified("countdown@velocity.test")
        listOf("00:02.00", "00:05.50").forEach {
            firebase.uploadRecord(Player(name = "Ana", time = it, clicks = 10, gridSize = "Small", gameType = "Countdown", timestamp = now))
        }
        assertEquals("00:05.50", firebase.getBestRecordInRange(countdownUid, 0)!!.time)
    }

    @Test
    fun googleSignInCreatesAPilotProfileAndRegistrationSavesTheGivenName() {
        val google = AuthViewModel(firebase)
        google.signInWithGoogle("google-token-1")
        // The profile arrives after signInWithGoogle returns, so the test polls for it.
        waitUntil { google.profile.value != null }
        assertEquals("Pilot", google.profile.value!!.displayName)
        assertTrue(auth.currentUser!!.providerData.any { it.providerId == "google.com" })
        // The profile follows the Google account's document, not the anonymous one before it.
        FirebaseFirestore.getInstance().collection("users").document(auth.currentUser!!.uid).set(google.profile.value!!.copy(coins = 40))
        assertEquals(40, google.profile.value!!.coins)

        val email = AuthViewModel(firebase)
        email.registerWithEmail("new@velocity.test", "secret1", "Nova")
        waitUntil { email.profile.value?.displayName == "Nova" }
        assertEquals(auth.currentUser!!.uid, email.profile.value!!.uid)
        // Email registration is expected to send a verification mail to the new account.
        assertTrue(auth.currentUser!!.verificationMailSent)
    }
}
