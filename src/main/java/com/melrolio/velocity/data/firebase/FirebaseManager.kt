/*
 * Wraps Firebase Authentication and Firestore in suspend functions that await the underlying
 * tasks. Sign-in sets auth.currentUser, and the later profile and record calls read it to decide
 * whose data to touch, so without a signed-in user they return early. Profiles live in
 * users/{uid]; game records live in records, keyed by the player's id and queried by userId,
 * clicks, gridSize and gameType, ordered on the time string. Uploads and name changes first pass
 * through the companion's whitelists and name trimming.
 */
package com.melrolio.velocity.data.firebase

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import kotlinx.coroutines.tasks.await

/**
 * Firebase authentication and Firestore access.
 * - Email accounts must be verified before uploading records.
 * - Strict input whitelists and validation on upload.
 */
class FirebaseManager {
    /**
     * Both instances are created on first use and then shared by every method below.
     */
    private val auth by lazy { FirebaseAuth.getInstance() }
    private val firestore by lazy { FirebaseFirestore.getInstance() }

    suspend fun signInAnonymously() {
        try {
            auth.signInAnonymously().await()
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Anonymous sign-in failed", e)
            // The failure is only logged here and then rethrown, so callers still see the
            // exception.
            throw e
        }
    }

    suspend fun signInWithGoogle(idToken: String) {
        try {
            // The credential is built from the Google ID token alone, with no access token.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            auth.signInWithCredential(credential).await()
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Google sign-in failed", e)
            throw e
        }
    }

    suspend fun signInWithEmail(email: String, password: String) {
        // No try/catch here or in registerWithEmail, so failures such as a wrong password reach
        // the caller without being logged.
        auth.signInWithEmailAndPassword(email, password).await()
    }

    suspend fun registerWithEmail(email: String, password: String) {
        auth.createUserWithEmailAndPassword(email, password).await()
    }

    suspend fun sendEmailVerification() {
        try {
            // With no signed-in user the safe calls send nothing, and any exception is logged and
            // swallowed, so the caller cannot tell whether an email went out.
            auth.currentUser?.sendEmailVerification()?.await()
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Send verification email failed", e)
        }
    }

    /**
     * Syncs [profile] to users/{uid}.
     *
     * Uses an explicit map instead of set(obj) so the stored field names are fixed.
     * Any exception is logged and rethrown to the caller.
     */
    suspend fun saveUserProfile(profile: UserProfile) {
        // A missing user ends the save silently, while a Firestore failure below is rethrown.
        val user = auth.currentUser ?: run {
            Log.e("FirebaseManager", "Abort save: No current user logged in.")
            return
        }
        try {
            // sanitizeName returns null only for a blank name, and in that case the raw display
            // name is stored unchanged. A name of "  Ann  " is stored as "Ann".
            Log.i("FirebaseManager", "[SYNC] Attempting save profile for UID: ${user.uid}...")
            
            // Explicitly mapping fields
            val profileMap = mapOf(
                "uid" to user.uid,
                "displayName" to (sanitizeName(profile.displayName) ?: profile.displayName),
                "targetClicks" to profile.targetClicks,
                "gridSize" to profile.gridSize,
                "gameType" to profile.gameType,
                "language" to profile.language,
                "unlockedAchievements" to profile.unlockedAchievements,
                "coins" to profile.coins,
                "purchasedTiles" to profile.purchasedTiles,
                "selectedTileId" to profile.selectedTileId,
                "lifetimePadClicks" to profile.lifetimePadClicks,
                "gamesCompleted" to profile.gamesCompleted,
                "winStreak" to profile.winStreak,
                "totalPlayTimeMs" to profile.totalPlayTimeMs,
                "modesWonOnce" to profile.modesWonOnce,
                "wonCombinations" to profile.wonCombinations,
                "gamesPlayedByMode" to profile.gamesPlayedByMode,
                "selectedShape" to profile.selectedShape,
                "selectedThemeId" to profile.selectedThemeId,
                "purchasedThemes" to profile.purchasedThemes,
                "isGhostEnabled" to profile.isGhostEnabled
            )
            
            Log.d("FirebaseManager", "[SYNC] Map built successfully. Sending to Firestore/users/${user.uid}...")
            // set without merge options replaces the whole document, so any field not in
            // profileMap is removed from users/{uid}.
            firestore.collection("users").document(user.uid).set(profileMap).await()
            Log.i("FirebaseManager", "[SYNC] Save successful for UID: ${user.uid}")
        } catch (e: Exception) {
            Log.e("FirebaseManager", "[SYNC] CRITICAL: Save failed for UID: ${user.uid}. Error: ${e.message}", e)
            throw e
        }
    }

    suspend fun getUserProfile(): UserProfile? {
        val user = auth.currentUser ?: return null
        return try {
            // toObject yields null for a missing document, and the catch also yields null, so
            // callers cannot tell a missing profile from a failed read.
            firestore.collection("users").document(user.uid).get().await()
                .toObject(UserProfile::class.java)
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Get user profile failed for UID: ${user.uid}. User likely deleted.", e)
            null
        }
    }

    fun signOut() {
        auth.signOut()
    }

    suspend fun uploadRecord(player: Player) {
        val user = auth.currentUser
        if (user == null) {
            Log.w("FirebaseManager", "Abort upload: No authenticated user.")
            return
        }

        // Email/password accounts must be verified before uploading
        val isEmailProvider = user.providerData.any { it.providerId == "password" }
        // Any linked password provider triggers the check, even on an account that also uses
        // Google; anonymous and Google-only accounts skip it.
        if (isEmailProvider && !user.isEmailVerified) {
            Log.w("FirebaseManager", "Abort upload: Email not verified.")
            return
        }

        // Each check below aborts with a warning and no exception, so the caller cannot tell that
        // the upload was skipped.
        val safeName = sanitizeName(player.name) ?: run {
            Log.w("FirebaseManager", "Abort upload: invalid name.")
            return
        }

        // Time must be exactly mm:ss.cc, such as "01:23.45"; "1:23.45" is rejected.
        if (!isValidTime(player.time)) {
            Log.w("FirebaseManager", "Abort upload: invalid time format '${player.time}'.")
            return
        }
        if (player.clicks !in ALLOWED_CLICKS) {
            Log.w("FirebaseManager", "Abort upload: invalid clicks '${player.clicks}'.")
            return
        }
        if (player.gridSize !in ALLOWED_GRID_SIZES || player.gameType !in ALLOWED_GAME_TYPES) {
            Log.w("FirebaseManager", "Abort upload: invalid gridSize/gameType.")
            return
        }
        if (player.errors < 0) {
            Log.w("FirebaseManager", "Abort upload: invalid errors '${player.errors}'.")
            return
        }

        // Force userId to be the authenticated user's ID
        // userId is always replaced by the signed-in uid, whatever the caller put in player.
        val safePlayer = player.copy(
            name   = safeName,
            userId = user.uid,
        )
        
        // player.id equals safePlayer.id, because copy changes only name and userId.
        Log.d("FirebaseManager", "Uploading document ${player.id} for user ${user.uid}...")
        // The document id is the player's id, so uploading the same id again overwrites the
        // earlier record. Fields not checked above are written as given.
        firestore.collection("records").document(safePlayer.id).set(safePlayer).await()
        Log.d("FirebaseManager", "Document ${player.id} uploaded successfully.")
    }

    suspend fun getGlobalLeaderboard(
        clicks: Int,
        gridSize: String,
        gameType: String,
        limit: Long = 100,
    ): List<Player> {
        // Countdown ranks larger times first and every other mode smaller first. Sorting the
        // zero-padded mm:ss.cc string gives the same order as sorting by duration.
        val direction = if (gameType == "Countdown") Query.Direction.DESCENDING else Query.Direction.ASCENDING
        return try {
            // Equality filters combined with orderBy on another field need a composite index. Any
            // failure returns an empty list rather than throwing.
            firestore.collection("records")
                .whereEqualTo("clicks",   clicks)
                .whereEqualTo("gridSize", gridSize)
                .whereEqualTo("gameType", gameType)
                .orderBy("time", direction)
                .limit(limit)
                .get()
                .await()
                .toObjects(Player::class.java)
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Firestore query failed. If index is missing, see link below: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * This uses the same query as the leaderboard, narrowed to one uid and limited to 1, so the
     * list holds at most the best record.
     */
    suspend fun getPersonalBest(uid: String, clicks: Int, gridSize: String, gameType: String): List<Player> {
        val direction = if (gameType == "Countdown") Query.Direction.DESCENDING else Query.Direction.ASCENDING
        return try {
            firestore.collection("records")
                .whereEqualTo("userId",   uid)
                .whereEqualTo("clicks",   clicks)
                .whereEqualTo("gridSize", gridSize)
                .whereEqualTo("gameType", gameType)
                .orderBy("time", direction)
                .limit(1)
                .get()
                .await()
                .toObjects(Player::class.java)
        } catch (e: Exception) {
            Log.e("FirebaseManager", "Firestore query failed. If index is missing, see error: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Batch-updates the `name` field of every record in Firestore that belongs to
     * the authenticated user identified by [userId].
     *
     * Hardening:
     *  - Rejects anonymous accounts.
     *  - Ensures [userId] matches [FirebaseAuth.currentUser].uid to avoid acting on another user's data.
     *  - Sanitizes and validates the name before applying to Firestore.
     */
    suspend fun updateRecordsName(userId: String, newName: String) {
        try {
            val currentUser = auth.currentUser
            if (currentUser == null) {
                Log.w("FirebaseManager", "Abort updateRecordsName: no authenticated user.")
                return
            }
            if (currentUser.isAnonymous) {
                Log.w("FirebaseManager", "Abort updateRecordsName: anonymous users are not allowed to bulk update.")
                return
            }
            // The uid comes from auth and must equal the argument, so a caller cannot rename
            // another user's records.
            val effectiveUserId = currentUser.uid
            if (effectiveUserId != userId) {
                Log.w(
                    "FirebaseManager",
                    "Abort updateRecordsName: userId mismatch (passed=$userId, auth=$effectiveUserId)."
                )
                return
            }

            val safeName = sanitizeName(newName) ?: run {
                Log.w("FirebaseManager", "Abort updateRecordsName: invalid name.")
                return
            }

            // All of the user's records are read in one query with no limit.
            val snapshot = firestore.collection("records")
                .whereEqualTo("userId", effectiveUserId)
                .get()
                .await()

            if (snapshot.isEmpty) return

            var batch = firestore.batch()
            var count = 0
            for (doc in snapshot.documents) {
                batch.update(doc.reference, "name", safeName)
                count++
                if (count >= 500) {
                    batch.commit().await()
                    batch = firestore.batch()
                    count = 0
                }
            }
            if (count > 0) batch.commit().await()

            Log.d("FirebaseManager", "Updated names for $count remote records to '$safeName'.")
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers see no failure.
            Log.e("FirebaseManager", "Failed to update names in remote records.", e)
        }
    }

    /**
     * Returns the best [Player] for [uid] with a timestamp >= [since], or null if none found.
     */
    suspend fun getBestRecordInRange(uid: String, since: Long): Player? {
        return try {
            // The equality filter on userId is combined with a range filter on timestamp, and no
            // ordering is applied. The best record is picked client side.
            val snap = firestore.collection("records")
                .whereEqualTo("userId", uid)
                .whereGreaterThanOrEqualTo("timestamp", since)
                .get()
                .await()
            if (snap.isEmpty) null
            else snap.toObjects(Player::class.java).minByOrNull { r ->
                val parts = r.time.split(":", ".")
                // "01:23.45" becomes 60000 + 23000 + 450 = 83450 ms. Countdown values are negated
                // so minByOrNull picks the largest time. A time without three parts ranks as 0 or
                // Long.MAX_VALUE. A non-numeric part throws, and the catch then returns null for
                // the whole call.
                if (r.gameType == "Countdown") {
                    if (parts.size == 3) -(parts[0].toLong() * 60_000 + parts[1].toLong() * 1_000 + parts[2].toLong() * 10) else 0L
                } else {
                    if (parts.size == 3) parts[0].toLong() * 60_000 + parts[1].toLong() * 1_000 + parts[2].toLong() * 10 else Long.MAX_VALUE
                }
            }
        } catch (e: Exception) {
            Log.e("FirebaseManager", "getBestRecordInRange failed", e)
            null
        }
    }

    /**
     * This can be null; callers read it to learn who is signed in.
     */
    val currentUser get() = auth.currentUser

    // -------------------------------------------------------------------------
    // Validation helpers
    // -------------------------------------------------------------------------

    private companion object {
        const val MAX_NAME_LENGTH  = 30

        val ALLOWED_GRID_SIZES = setOf("Small", "Medium", "Big")
        val ALLOWED_GAME_TYPES = setOf(
            "Classic", "Hardcore", "Illusionist", "Synchrony", "Destroyer",
            "Sequence", "Chaser", "Overload", "Chameleon", "Ghost", "Countdown",
            "Memory"
        )
        val ALLOWED_CLICKS     = setOf(10, 25, 50)
        /**
         * Each group needs exactly two digits, so minutes are capped at 99.
         */
        val TIME_REGEX         = Regex("""^\d{2}:\d{2}\.\d{2}$""")

        /**
         * Only surrounding whitespace is removed and no characters are filtered. A 35-character
         * name keeps its first 30 characters, and a blank name returns null.
         */
        fun sanitizeName(raw: String): String? {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return null
            return if (trimmed.length > MAX_NAME_LENGTH) trimmed.take(MAX_NAME_LENGTH) else trimmed
        }

        /**
         * matches requires the whole string to fit the pattern.
         */
        fun isValidTime(time: String): Boolean = TIME_REGEX.matches(time)
    }
}
