/*
 * Holds a fixed catalogue of thirteen tile skins and resolves a skin id to its entry, falling back
 * to the first skin when nothing matches. Entries are listed in ascending price, from free up to
 * 2000. The first six are single-colour skins whose glow equals their primary colour. The next six
 * add a secondary colour and set the gradient and animation flags. The last is marked custom, with
 * a grey base and no secondary colour. getSkin searches only this list, so the midnight id also
 * used in ThemeRegistry resolves independently of it.
 */
package com.melrolio.velocity.model

import androidx.compose.ui.graphics.Color

/**
 * Being a Kotlin object, the registry is built once on first access and the same list is shared by
 * every caller.
 */
object TileRegistry {
    /**
     * Keep the free default skin at index 0, because getSkin uses it as the fallback; an empty
     * list would make that fallback throw.
     */
    val skins = listOf(
        TileSkin(
            id = "default",
            nameEn = "Emerald Neon",
            nameEs = "Neón Esmeralda",
            price = 0,
            primaryColor = Color(0xFF00E676),
            glowColor = Color(0xFF00E676)
        ),
        TileSkin(
            id = "sapphire",
            nameEn = "Sapphire Pulse",
            nameEs = "Pulso de Zafiro",
            price = 25,
            primaryColor = Color(0xFF2979FF),
            glowColor = Color(0xFF2979FF)
        ),
        TileSkin(
            id = "amber",
            nameEn = "Amber Glow",
            nameEs = "Brillo Ámbar",
            price = 50,
            primaryColor = Color(0xFFFF9100),
            glowColor = Color(0xFFFF9100)
        ),
        TileSkin(
            id = "violet",
            nameEn = "Violet Mist",
            nameEs = "Niebla Violeta",
            price = 75,
            primaryColor = Color(0xFFD500F9),
            glowColor = Color(0xFFD500F9)
        ),
        TileSkin(
            id = "crimson",
            nameEn = "Crimson Blade",
            nameEs = "Hoja Carmesí",
            price = 100,
            primaryColor = Color(0xFFFF1744),
            glowColor = Color(0xFFFF1744)
        ),
        TileSkin(
            id = "midnight",
            nameEn = "Midnight Teal",
            nameEs = "Cian Medianoche",
            price = 150,
            primaryColor = Color(0xFF00BFA5),
            glowColor = Color(0xFF00BFA5)
        ),
        TileSkin(
            id = "silver",
            nameEn = "Silver Shield",
            nameEs = "Escudo de Plata",
            price = 200,
            primaryColor = Color(0xFFB0BEC5),
            secondaryColor = Color(0xFFECEFF1),
            isGradient = true,
            isAnimated = true,
            glowColor = Color.White
        ),
        TileSkin(
            id = "gold",
            nameEn = "Golden Pulse",
            nameEs = "Pulso de Oro",
            price = 350,
            primaryColor = Color(0xFFFFD700),
            secondaryColor = Color(0xFFFFA000),
            isGradient = true,
            isAnimated = true,
            glowColor = Color(0xFFFFEB3B)
        ),
        TileSkin(
            id = "lava",
            nameEn = "Lava Flow",
            nameEs = "Flujo de Lava",
            price = 500,
            primaryColor = Color(0xFFFF3D00),
            secondaryColor = Color(0xFFFFC400),
            isGradient = true,
            isAnimated = true,
            glowColor = Color(0xFFFF3D00)
        ),
        TileSkin(
            id = "ocean",
            nameEn = "Ocean Deep",
            nameEs = "Océano Profundo",
            price = 650,
            primaryColor = Color(0xFF00E5FF),
            secondaryColor = Color(0xFF1565C0),
            isGradient = true,
            isAnimated = true,
            glowColor = Color(0xFF00E5FF)
        ),
        TileSkin(
            id = "glitch",
            nameEn = "Cyber Glitch",
            nameEs = "Falla Cibernética",
            price = 800,
            primaryColor = Color(0xFFFF00FF),
            secondaryColor = Color(0xFF00FFFF),
            isGradient = true,
            isAnimated = true,
            glowColor = Color(0xFFFF00FF)
        ),
        TileSkin(
            id = "cosmic",
            nameEn = "Cosmic Ruler",
            nameEs = "Rayo Cósmico",
            price = 1200,
            primaryColor = Color(0xFF6200EA),
            secondaryColor = Color(0xFFFF4081),
            isGradient = true,
            isAnimated = true,
            glowColor = Color(0xFF7C4DFF)
        ),
        TileSkin(
            id = "custom",
            nameEn = "Custom Design",
            nameEs = "Diseño Propio",
            price = 2000,
            primaryColor = Color.Gray,
            isCustom = true,
            glowColor = Color.White
        )
    )

    /**
     * Linear search over the thirteen entries; the first skin with an equal id wins, so ids need
     * to stay unique.
     */
    fun getSkin(id: String): TileSkin {
        // For example getSkin("lava") returns Lava Flow priced 500, while an id not in the list
        // returns Emerald Neon, the free default.
        return skins.find { it.id == id } ?: skins[0]
    }
}
