/*
 * Holds a fixed in-memory catalogue of four colour themes, each with English and Spanish names and
 * a coin price. getTheme resolves a theme id to its entry by linear search and falls back to the
 * first theme for unknown ids.
 */
package com.melrolio.velocity.model

import androidx.compose.ui.graphics.Color

object ThemeRegistry {
    /**
     * The list must stay non-empty and keep the free classic entry first, because getTheme returns
     * index 0 whenever no id matches.
     */
    val themes = listOf(
        GameTheme(
            id = "classic",
            nameEn = "Velocity Classic",
            nameEs = "Velocity Clásico",
            price = 0,
            primaryColor = Color(0xFF00FFFF),
            secondaryColor = Color(0xFFFF00FF),
            backgroundColor = Color(0xFF0B0E14),
            surfaceColor = Color(0xFF1B1E26),
            hudColor = Color(0xFF00FFFF)
        ),
        GameTheme(
            id = "hello_kitty",
            nameEn = "Pink Heart",
            nameEs = "Corazón Rosa",
            price = 500,
            primaryColor = Color(0xFFFF69B4),
            secondaryColor = Color(0xFFFFFFFF),
            backgroundColor = Color(0xFFFFC0CB),
            surfaceColor = Color(0xFFFFD1DC),
            hudColor = Color(0xFFFF1493)
        ),
        GameTheme(
            id = "grass",
            nameEn = "Wild Grass",
            nameEs = "Hierba Salvaje",
            price = 500,
            primaryColor = Color(0xFF4CAF50),
            secondaryColor = Color(0xFF8B4513),
            backgroundColor = Color(0xFF1B5E20),
            surfaceColor = Color(0xFF2E7D32),
            hudColor = Color(0xFFA5D6A7)
        ),
        GameTheme(
            id = "midnight",
            nameEn = "Midnight Shadow",
            nameEs = "Sombra de Medianoche",
            price = 750,
            primaryColor = Color(0xFF7C4DFF),
            secondaryColor = Color(0xFF00E5FF),
            backgroundColor = Color(0xFF010203),
            surfaceColor = Color(0xFF121212),
            hudColor = Color(0xFF7C4DFF)
        )
    )

    fun getTheme(id: String): GameTheme {
        // find returns the first match, so a duplicated id would hide later entries; for example
        // getTheme("grass") yields Wild Grass, while an unrecognised id yields Velocity Classic.
        return themes.find { it.id == id } ?: themes[0]
    }
}
