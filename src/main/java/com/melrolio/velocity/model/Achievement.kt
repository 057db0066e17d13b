/*
 * Describes one achievement: English and Spanish names and descriptions, an icon, a category, a
 * secret flag, and reward points that default to 1.
 */
package com.melrolio.velocity.model

import androidx.compose.ui.graphics.vector.ImageVector

data class Achievement(
    val id: String,
    val nameEn: String,
    val nameEs: String,
    val descEn: String,
    val descEs: String,
    val icon: ImageVector,
    val category: AchievementCategory,
    val isSecret: Boolean = false,
    val rewardPoints: Int = 1,
)
