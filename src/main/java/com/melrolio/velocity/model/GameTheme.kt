/*
 * Holds a theme's id, English and Spanish names, integer price and five Compose colors, with
 * data-class value equality.
 */
package com.melrolio.velocity.model

import androidx.compose.ui.graphics.Color

data class GameTheme(
    val id: String,
    val nameEn: String,
    val nameEs: String,
    val price: Int,
    val primaryColor: Color,
    val secondaryColor: Color,
    val backgroundColor: Color,
    val surfaceColor: Color,
    val hudColor: Color
)
