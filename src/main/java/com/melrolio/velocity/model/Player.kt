/*
 * Defines a Room row in the players table; each new instance defaults to a random UUID key and the
 * current epoch-millisecond timestamp.
 */
package com.melrolio.velocity.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "players")
data class Player(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val time: String = "",
    val clicks: Int = 0,
    val gridSize: String = "Small",
    val gameType: String = "Classic",
    val errors: Int = 0,
    val userId: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
