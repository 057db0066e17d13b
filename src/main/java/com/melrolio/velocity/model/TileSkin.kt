/*
 * Describes one tile skin; secondaryColor and glowColor default to null, and the gradient,
 * animation and custom flags default to false.
 */
package com.melrolio.velocity.model

import androidx.compose.ui.graphics.Color

data class TileSkin(
    val id: String,
    val nameEn: String,
    val nameEs: String,
    val price: Int,
    val primaryColor: Color,
    val secondaryColor: Color? = null,
    val isGradient: Boolean = false,
    val isAnimated: Boolean = false,
    val isCustom: Boolean = false,
    val glowColor: Color? = null
)
