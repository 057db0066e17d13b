package com.melrolio.velocity.model

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each text has an English and a Spanish field. Unless given, an achievement is visible and
 * rewards 1 coin.
 */
data class Achievement(
    val id: String,
    val title: String,
    val titleEs: String,
    val description: String,
    val descriptionEs: String,
    val icon: ImageVector,
    val category: AchievementCategory,
    val isHidden: Boolean = false,
    val coinReward: Int = 1,
)
