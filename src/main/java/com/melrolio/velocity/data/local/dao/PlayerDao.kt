/*
 * Gives Room access to the players table: a Flow of every row sorted by ascending time, inserts
 * that replace a row with the same key, and renaming all of one user's rows.
 */
package com.melrolio.velocity.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melrolio.velocity.model.Player
import kotlinx.coroutines.flow.Flow

@Dao
interface PlayerDao {
    @Query("SELECT * FROM players ORDER BY time ASC")
    fun getAllRecords(): Flow<List<Player>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(player: Player)

    @Query("UPDATE players SET name = :newName WHERE userId = :userId")
    suspend fun updatePlayerNames(userId: String, newName: String)
}
