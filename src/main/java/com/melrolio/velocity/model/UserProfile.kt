/*
 * Holds one player's settings, progress counters, coin balance and purchases as an immutable
 * value; changes are made by building a new instance, such as with the generated copy function.
 */
package com.melrolio.velocity.model

/**
 * Every property has a default, so a no-argument instance can be built; the default selected tile
 * and theme each appear in their purchased lists.
 */
data class UserProfile(
    val uid: String = "",
    val displayName: String = "",
    val targetClicks: Int = 10,
    val gridSize: String = "Small",
    val gameType: String = "Classic",
    val language: String = "en",
    val unlockedAchievements: List<String> = emptyList(),
    val coins: Int = 0,
    val purchasedTiles: List<String> = listOf("default"),
    val selectedTileId: String = "default",
    val lifetimePadClicks: Long = 0L,
    val gamesCompleted: Int = 0,
    val winStreak: Int = 0,
    val totalPlayTimeMs: Long = 0L,
    val modesWonOnce: List<String> = emptyList(),
    val wonCombinations: List<String> = emptyList(),
    val gamesPlayedByMode: Map<String, Int> = emptyMap(),
    val selectedShape: String = "Square",
    val selectedThemeId: String = "classic",
    val purchasedThemes: List<String> = listOf("classic"),
    val isGhostEnabled: Boolean = false
)
