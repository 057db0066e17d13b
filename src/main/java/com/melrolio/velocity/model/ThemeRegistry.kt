package com.melrolio.velocity.model

import androidx.compose.ui.graphics.Color

object ThemeRegistry {
    /**
     * Keep the free classic theme at index 0 because getTheme falls back to it. find returns the
     * first match, so a duplicated id would hide later entries.
     */
    val themes = listOf(
        GameTheme(
            id = "classic",
            nameEn = "Velocity Classic",
            nameEs = "Velocity Clásico",
            price = 0,
            gridLineLogo = Color(0xFF00FFFF),
            accentColor = Color(0xFFFF00FF),
            backgroundTop = Color(0xFF0B0E14),
            backgroundBottom = Color(0xFF1B1E26),
            textColor = Color(0xFF00FFFF)
        ),
        GameTheme(
            id = "hello_kitty",
            nameEn = "Pink Heart",
            nameEs = "Corazón Rosa",
            price = 500,
            gridLineLogo = Color(0xFFFF69B4),
            accentColor = Color(0xFFFFFFFF),
            backgroundTop = Color(0xFFFFC0CB),
            backgroundBottom = Color(0xFFFFD1DC),
            textColor = Color(0xFFFF1493)
        ),
        GameTheme(
            id = "grass",
            nameEn = "Wild Grass",
            nameEs = "Hierba Salvaje",
            price = 500,
            gridLineLogo = Color(0xFF4CAF50),
            accentColor = Color(0xFF8B4513),
            backgroundTop = Color(0xFF1B5E20),
            backgroundBottom = Color(0xFF2E7D32),
            textColor = Color(0xFFA5D6A7)
        ),
        GameTheme(
            id = "midnight",
            nameEn = "Midnight Shadow",
            nameEs = "Sombra de Medianoche",
            price = 750,
            gridLineLogo = Color(0xFF7C4DFF),
            accentColor = Color(0xFF00E5FF),
            backgroundTop = Color(0xFF010203),
            backgroundBottom = Color(0xFF121212),
            textColor = Color(0xFF7C4DFF)
        )
    )

    /**
     * An unknown or empty id yields the first theme rather than null or an exception, so a stale
     * stored id still resolves.
     */
    fun getTheme(id: String): GameTheme {
        return themes.find { it.id == id } ?: themes[0]
    }
}
