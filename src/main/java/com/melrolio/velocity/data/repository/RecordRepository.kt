/*
 * Sits between callers and two stores: the local Room DAO and FirebaseManager. Local records come
 * as a Room Flow, so inserts and renames reach observers with no extra step. Saving and renaming
 * hit Room first and go to Firebase only for a signed-in, non-anonymous user. Leaderboard,
 * personal-best and range queries pass straight to Firebase.
 */
package com.melrolio.velocity.data.repository

import android.util.Log
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.dao.PlayerDao
import com.melrolio.velocity.model.Player
import kotlinx.coroutines.flow.Flow

class RecordRepository(
    private val localDao: PlayerDao,
    private val firebaseManager: FirebaseManager
) {
    val localRecords: Flow<List<Player>> = localDao.getAllRecords()

    suspend fun saveRecord(player: Player) {
        // Always save to local Room first
        localDao.insertRecord(player)
        
        val currentUser = firebaseManager.currentUser
        // Null or anonymous users keep records only on the device. An upload failure is logged and
        // not rethrown, so the local row stays and the caller sees success.
        if (currentUser != null && !currentUser.isAnonymous) {
            try {
                Log.d("RecordRepository", "Authenticated user found (${currentUser.email}), syncing to Firebase...")
                firebaseManager.uploadRecord(player)
                Log.d("RecordRepository", "Firebase sync successful!")
            } catch (e: Exception) {
                Log.e("RecordRepository", "Firebase sync failed: ${e.message}", e)
            }
        } else {
            Log.d("RecordRepository", "Guest/Anonymous user: skipping Firebase sync.")
        }
    }

    /**
     * limit defaults to 100 and is passed through with the other filters as given.
     */
    suspend fun getGlobalLeaderboard(clicks: Int, gridSize: String, gameType: String, limit: Long = 100): List<Player> {
        return firebaseManager.getGlobalLeaderboard(clicks, gridSize, gameType, limit)
    }

    suspend fun getPersonalBest(uid: String, clicks: Int, gridSize: String, gameType: String): List<Player> {
        return firebaseManager.getPersonalBest(uid, clicks, gridSize, gameType)
    }

    suspend fun getBestRecordInRange(uid: String, since: Long): Player? {
        return firebaseManager.getBestRecordInRange(uid, since)
    }

    /**
     * If the local update throws, the remote rename is skipped. Any exception is logged and
     * swallowed, so the caller cannot tell whether either store changed.
     */
    suspend fun updatePlayerNames(userId: String, newName: String) {
        try {
            localDao.updatePlayerNames(userId, newName)
            val currentUser = firebaseManager.currentUser
            // Remote records are renamed only when userId is the signed-in non-anonymous user. For
            // other ids, only local rows change.
            if (currentUser?.uid == userId && !currentUser.isAnonymous) {
                firebaseManager.updateRecordsName(userId, newName)
            }
        } catch (e: Exception) {
            Log.e("RecordRepository", "Failed to update names across records.", e)
        }
    }
}
