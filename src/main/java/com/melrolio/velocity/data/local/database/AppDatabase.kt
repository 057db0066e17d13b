/*
 * Room database with Player as its only entity, at schema version 6, exposing PlayerDao.
 */
package com.melrolio.velocity.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.melrolio.velocity.data.local.dao.PlayerDao
import com.melrolio.velocity.model.Player

@Database(entities = [Player::class], version = 6, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getPlayerDao(): PlayerDao
}
