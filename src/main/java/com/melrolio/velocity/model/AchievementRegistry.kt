/*
 * Builds a fixed catalogue of game data: an ordered list of eleven mode names, forty-one
 * Achievement entries and the ordered list of AchievementCategory values. Each entry pairs a
 * string id with English and Spanish names and descriptions, a Material icon, a category and a
 * point reward. Only the three entries in the SECRETS group pass isSecret = true. Unlock
 * conditions appear here only as description text, not as values the code reads, so changing a
 * number in descEn or descEs changes what players read and nothing else in this file. All three
 * lists are built once, when the object is first touched, and are only read afterwards.
 */
package com.melrolio.velocity.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.HourglassDisabled
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.TimerOff
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material.icons.filled.WorkspacePremium

/**
 * A Kotlin object gives one shared instance whose properties are initialised together, in
 * declaration order, on first access to any of them. Each member is a val holding a List built by
 * listOf or toList, so callers can read and iterate it but cannot add or remove entries through
 * these references. To add an achievement, append an Achievement below with an id not yet used. To
 * add a category, declare it in AchievementCategory, and categoriesInOrder picks it up without
 * edits here.
 */
object AchievementRegistry {

    /**
     * Eleven mode names, in English and capitalised as written; no name repeats, and the order is
     * fixed by this literal. The Spanish descriptions below refer to the same modes by translated
     * names such as Extremo, Ilusionista or Sobrecarga, so these strings are not the Spanish
     * display text. Leaving out Countdown, as the Spanish text of ultimate_completionist does,
     * keeps ten of the eleven, and 90 combinations over those ten modes works out to nine
     * grid-and-target pairs per mode. Adding a mode here does not update that 90 in either
     * description.
     */
    val allModes = listOf(
        "Classic", "Hardcore",
        "Illusionist", "Synchrony",
        "Destroyer", "Sequence",
        "Chaser", "Overload",
        "Chameleon", "Ghost",
        "Countdown"
    )

    /**
     * Forty-one entries, grouped by the section comments. Every id is distinct, while icons
     * repeat: Whatshot, EmojiEvents and LocalFireDepartment each appear more than once. Threshold
     * wording differs. speed_demon says 5.0 seconds or less, while the other speed entries say
     * under, so a 10-click run at exactly 5.0 s fits its text but a 25-click run at exactly 12 s
     * does not. The windows of early_bird (5:00–6:59) and night_owl (0:00–4:59) do not overlap.
     * The forty entries before all_achievements_master sum to 8,945 points, and with its 5,000 the
     * total is 13,945.
     */
    val achievements = listOf(
        // ===== LIFETIME PAD CLICKS =====
        Achievement(
            id = "pad_clicks_1000",
            nameEn = "TAP VETERAN", nameEs = "VETERANO DE BALDOSAS",
            descEn = "Tap game pads 1,000 times (lifetime).",
            descEs = "Pulsa las baldosas 1.000 veces en total (desde que instalaste la app).",
            icon = Icons.Default.TouchApp,
            category = AchievementCategory.LIFETIME_CLICKS, rewardPoints = 20
        ),
        Achievement(
            id = "pad_clicks_5000",
            nameEn = "TAP COMMANDER", nameEs = "COMANDANTE DE BALDOSAS",
            descEn = "Tap game pads 5,000 times (lifetime).",
            descEs = "Pulsa las baldosas 5.000 veces en total.",
            icon = Icons.Default.SportsEsports,
            category = AchievementCategory.LIFETIME_CLICKS, rewardPoints = 100
        ),
        Achievement(
            id = "pad_clicks_10000",
            nameEn = "TAP APOCALYPSE", nameEs = "APOCALIPSIS DE CLICKS",
            descEn = "Tap game pads 10,000 times (lifetime).",
            descEs = "Pulsa las baldosas 10.000 veces en total.",
            icon = Icons.Default.Whatshot,
            category = AchievementCategory.LIFETIME_CLICKS, rewardPoints = 250
        ),

        // ===== SPEED =====
        Achievement(
            id = "speed_demon",
            nameEn = "SPEED DEMON", nameEs = "DEMONIO DE LA VELOCIDAD",
            descEn = "Complete a 10-click run in 5.0 seconds or less.",
            descEs = "Completa una partida de 10 clicks en 5 segundos o menos.",
            icon = Icons.Default.DirectionsRun,
            category = AchievementCategory.SPEED, rewardPoints = 50
        ),
        Achievement(
            id = "speed_blitz_25",
            nameEn = "QUARTER BLITZ", nameEs = "VEINTICINCO A FONDO",
            descEn = "Finish a 25-click run in under 12 seconds.",
            descEs = "Termina una partida de 25 clicks en menos de 12 segundos.",
            icon = Icons.Default.Bolt,
            category = AchievementCategory.SPEED, rewardPoints = 100
        ),
        Achievement(
            id = "speed_blitz_50",
            nameEn = "HALF-CENTURY RUSH", nameEs = "CARRERA DE 50",
            descEn = "Finish a 50-click run in under 25 seconds.",
            descEs = "Termina una partida de 50 clicks en menos de 25 segundos.",
            icon = Icons.Default.FlashOn,
            category = AchievementCategory.SPEED, rewardPoints = 200
        ),
        Achievement(
            id = "speed_small_grid_10",
            nameEn = "SMALL GRID SPRINTER", nameEs = "SPRINTER EN RED PEQUEÑA",
            descEn = "On Small grid, finish 10 clicks in under 7 seconds.",
            descEs = "En red Pequeña, termina 10 clicks en menos de 7 segundos.",
            icon = Icons.Default.Speed,
            category = AchievementCategory.SPEED, rewardPoints = 40
        ),
        Achievement(
            id = "speed_big_grid_25",
            nameEn = "BIG GRID BULLET", nameEs = "BALA EN RED GRANDE",
            descEn = "On Big grid, finish 25 clicks in under 16 seconds.",
            descEs = "En red Grande, termina 25 clicks en menos de 16 segundos.",
            icon = Icons.Default.RocketLaunch,
            category = AchievementCategory.SPEED, rewardPoints = 150
        ),

        // ===== STREAKS & VOLUME =====
        Achievement(
            id = "streak_5",
            nameEn = "HOT STREAK", nameEs = "RACHA CALIENTE",
            descEn = "Win 5 games in a row.",
            descEs = "Gana 5 partidas seguidas.",
            icon = Icons.Default.LocalFireDepartment,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 50
        ),
        Achievement(
            id = "streak_20",
            nameEn = "UNSTOPPABLE", nameEs = "IMPARABLE",
            descEn = "Win 20 games in a row.",
            descEs = "Gana 20 partidas seguidas.",
            icon = Icons.Default.Whatshot,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 250
        ),
        Achievement(
            id = "streak_50",
            nameEn = "LEGENDARY STREAK", nameEs = "RACHA LEGENDARIA",
            descEn = "Win 50 games in a row.",
            descEs = "Gana 50 partidas seguidas.",
            icon = Icons.Default.EmojiEvents,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 1000
        ),
        Achievement(
            id = "games_5",
            nameEn = "REGULAR", nameEs = "HABITUAL",
            descEn = "Complete 5 winning games total.",
            descEs = "Completa 5 partidas ganadas en total.",
            icon = Icons.Default.Star,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 25
        ),
        Achievement(
            id = "games_20",
            nameEn = "DEDICATED", nameEs = "DEDICADO",
            descEn = "Complete 20 winning games total.",
            descEs = "Completa 20 partidas ganadas en total.",
            icon = Icons.Default.Stars,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 100
        ),
        Achievement(
            id = "games_50",
            nameEn = "CORE VETERAN", nameEs = "VETERANO DEL NÚCLEO",
            descEn = "Complete 50 winning games total.",
            descEs = "Completa 50 partidas ganadas en total.",
            icon = Icons.Default.MilitaryTech,
            category = AchievementCategory.STREAKS_AND_GAMES, rewardPoints = 300
        ),

        // ===== TIME OF DAY =====
        Achievement(
            id = "early_bird",
            nameEn = "EARLY BIRD", nameEs = "MADRUGADOR",
            descEn = "Finish a run between 5:00 and 6:59 (local time).",
            descEs = "Termina una partida entre las 5:00 y las 6:59 (hora local).",
            icon = Icons.Default.WbSunny,
            category = AchievementCategory.TIME_OF_DAY, rewardPoints = 50
        ),
        Achievement(
            id = "night_owl",
            nameEn = "NIGHT OWL", nameEs = "NOCTÁMBULO",
            descEn = "Finish a run between 0:00 and 4:59 (local time).",
            descEs = "Termina una partida entre las 0:00 y las 4:59 (hora local).",
            icon = Icons.Default.DarkMode,
            category = AchievementCategory.TIME_OF_DAY, rewardPoints = 50
        ),

        // ===== PLAYTIME =====
        Achievement(
            id = "playtime_30",
            nameEn = "HALF HOUR PILOT", nameEs = "PILOTO DE MEDIA HORA",
            descEn = "Accumulate 30 minutes of active play time.",
            descEs = "Acumula 30 minutos de tiempo de juego activo.",
            icon = Icons.Default.Timer,
            category = AchievementCategory.PLAYTIME, rewardPoints = 100
        ),
        Achievement(
            id = "playtime_60",
            nameEn = "ONE HOUR RUN", nameEs = "UNA HORA A FONDO",
            descEn = "Accumulate 1 hour of active play time.",
            descEs = "Acumula 1 hora de tiempo de juego activo.",
            icon = Icons.Default.HourglassTop,
            category = AchievementCategory.PLAYTIME, rewardPoints = 300
        ),

        // ===== MODES & GRIDS =====
        Achievement(
            id = "all_modes_master",
            nameEn = "MODE TOURIST", nameEs = "TURISTA DE MODOS",
            descEn = "Win at least once in every battle mode.",
            descEs = "Gana al menos una vez en cada modo de batalla.",
            icon = Icons.Default.Map,
            category = AchievementCategory.MODES_AND_GRID, rewardPoints = 200
        ),
        Achievement(
            id = "hardcore_big_25",
            nameEn = "HARDCORE BIG", nameEs = "EXTREMO EN GRANDE",
            descEn = "Win Hardcore on Big grid with 25+ target clicks.",
            descEs = "Gana en Extremo con red Grande y 25+ clicks objetivo.",
            icon = Icons.Default.Terrain,
            category = AchievementCategory.MODES_AND_GRID, rewardPoints = 250
        ),
        Achievement(
            id = "ultimate_completionist",
            nameEn = "GRAND MASTER", nameEs = "GRAN MAESTRO",
            descEn = "Win all 90 combinations of Mode, Grid and Targets.",
            descEs = "Gana las 90 combinaciones de Modo, Red y Clicks.(No contrarreloj)",
            icon = Icons.Default.EmojiEvents,
            category = AchievementCategory.MODES_AND_GRID, rewardPoints = 2000
        ),

        // ===== PRECISION =====
        Achievement(
            id = "novice_pilot",
            nameEn = "NOVICE PILOT", nameEs = "PILOTO NOVATO",
            descEn = "Complete your first 10-click Classic game.",
            descEs = "Completa tu primera partida Clásica de 10 clicks.",
            icon = Icons.Default.EmojiEvents,
            category = AchievementCategory.PRECISION, rewardPoints = 10
        ),
        Achievement(
            id = "flawless_victory",
            nameEn = "FLAWLESS VICTORY", nameEs = "VICTORIA IMPECABLE",
            descEn = "Finish any 50-click mode with 0 errors.",
            descEs = "Termina cualquier modo de 50 clicks con 0 errores.",
            icon = Icons.Default.Shield,
            category = AchievementCategory.PRECISION, rewardPoints = 150
        ),
        Achievement(
            id = "hardcore_survivor",
            nameEn = "HARDCORE SURVIVOR", nameEs = "SUPERVIVIENTE EXTREMO",
            descEn = "Beat Hardcore (Big grid, 25+ clicks) with 0 errors.",
            descEs = "Supera Extremo (Red Grande, 25+ clicks) sin errores.",
            icon = Icons.Default.LocalFireDepartment,
            category = AchievementCategory.PRECISION, rewardPoints = 500
        ),
        Achievement(
            id = "bomb_defuser",
            nameEn = "BOMB DEFUSER", nameEs = "DESACTIVADOR DE BOMBAS",
            descEn = "Beat Overload with 0 errors.",
            descEs = "Supera Sobrecarga con 0 errores.",
            icon = Icons.Default.Warning,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "mind_reader",
            nameEn = "MIND READER", nameEs = "LECTOR MENTES",
            descEn = "Beat Illusionist with 0 errors.",
            descEs = "Supera Ilusionista con 0 errores.",
            icon = Icons.Default.Psychology,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "synchrony_perfect",
            nameEn = "PERFECT SYNC", nameEs = "SINCRONÍA PERFECTA",
            descEn = "Beat Synchrony with 0 errors.",
            descEs = "Supera Sincronía con 0 errores.",
            icon = Icons.Default.Sync,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "destroyer_perfect",
            nameEn = "CLEAN SWEEP", nameEs = "BARRE LIMPIO",
            descEn = "Beat Destroyer with 0 errors.",
            descEs = "Supera Destructor con 0 errores.",
            icon = Icons.Default.CleaningServices,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "sequence_perfect",
            nameEn = "CHAIN MASTER", nameEs = "MAESTRO DE CADENAS",
            descEn = "Beat Sequence with 0 errors.",
            descEs = "Supera Secuencia con 0 errores.",
            icon = Icons.Default.ViewList,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "chaser_perfect",
            nameEn = "PATIENT HUNTER", nameEs = "CAZADOR PACIENTE",
            descEn = "Beat Chaser with 0 errors.",
            descEs = "Supera Cazador con 0 errores.",
            icon = Icons.Default.TrackChanges,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "ghost_perfect",
            nameEn = "GHOST TOUCH", nameEs = "TOQUE FANTASMA",
            descEn = "Beat Ghost with 0 errors.",
            descEs = "Supera Fantasma con 0 errores.",
            icon = Icons.Default.BlurOn,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "chameleon_perfect",
            nameEn = "TRUE COLOR", nameEs = "COLOR VERDADERO",
            descEn = "Beat Chameleon with 0 errors.",
            descEs = "Supera Camaleón con 0 errores.",
            icon = Icons.Default.Palette,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),
        Achievement(
            id = "countdown_perfect",
            nameEn = "CLOCK STOPPER", nameEs = "PARATIEMPOS",
            descEn = "Beat Countdown mode with 0 errors.",
            descEs = "Supera Contrarreloj sin errores.",
            icon = Icons.Default.HourglassDisabled,
            category = AchievementCategory.PRECISION, rewardPoints = 100
        ),

        // ===== SECRETS =====
        Achievement(
            id = "hacking",
            nameEn = "HACKING", nameEs = "HACKING",
            descEn = "Follow the sequence on Big grid and finish the game.",
            descEs = "Sigue la secuencia en red Grande y termina la partida.",
            icon = Icons.Default.Code,
            category = AchievementCategory.SECRETS, isSecret = true, rewardPoints = 200
        ),
        Achievement(
            id = "empanao",
            nameEn = "EMPANAO", nameEs = "EMPANAO",
            descEn = "Win after 60 seconds of inactivity at the start.",
            descEs = "Gana tras 60 segundos de inactividad al inicio.",
            icon = Icons.Default.HourglassEmpty,
            category = AchievementCategory.SECRETS, isSecret = true, rewardPoints = 300
        ),
        Achievement(
            id = "por_poco",
            nameEn = "POR POCO", nameEs = "POR POCO",
            descEn = "Win a game between minute 30 and 31.",
            descEs = "Gana una partida entre el minuto 30 y 31.",
            icon = Icons.Default.TimerOff,
            category = AchievementCategory.SECRETS, isSecret = true, rewardPoints = 400
        ),

        // ===== COLLECTION =====
        Achievement(
            id = "purchased_tiles_3",
            nameEn = "TILE COLLECTOR", nameEs = "COLECCIONISTA DE BALDOSAS",
            descEn = "Own at least 3 different tile skins.",
            descEs = "Ten al menos 3 diseños de baldosas diferentes.",
            icon = Icons.Default.Category,
            category = AchievementCategory.COLLECTION, rewardPoints = 50
        ),
        Achievement(
            id = "purchased_tiles_6",
            nameEn = "TILE ENTHUSIAST", nameEs = "ENTUSIASTA DE BALDOSAS",
            descEn = "Own at least 6 different tile skins.",
            descEs = "Ten al menos 6 diseños de baldosas diferentes.",
            icon = Icons.Default.Inventory,
            category = AchievementCategory.COLLECTION, rewardPoints = 150
        ),
        Achievement(
            id = "purchased_tiles_12",
            nameEn = "TILE TYCOON", nameEs = "MAGNATE DE BALDOSAS",
            descEn = "Own all 12 tile skins.",
            descEs = "Consigue los 12 diseños de baldosas.",
            icon = Icons.Default.Diamond,
            category = AchievementCategory.COLLECTION, rewardPoints = 500
        ),
        Achievement(
            id = "custom_tile_created",
            nameEn = "ARTIST", nameEs = "ARTISTA",
            descEn = "Upload your first custom tile image.",
            descEs = "Sube tu primera imagen para baldosa personalizada.",
            icon = Icons.Default.Brush,
            category = AchievementCategory.COLLECTION, rewardPoints = 200
        ),

        // ===== MASTER =====
        Achievement(
            id = "all_achievements_master",
            nameEn = "LEGEND", nameEs = "LEYENDA",
            descEn = "Unlock all other achievements.",
            descEs = "Consigue todos los demás logros.",
            icon = Icons.Default.WorkspacePremium,
            category = AchievementCategory.MASTER, rewardPoints = 5000
        )
    )

    /**
     * entries yields the AchievementCategory constants in their declaration order, and toList
     * copies them into a plain List. The order here therefore follows the enum, not the order of
     * the sections in achievements. Moving an enum constant reorders this list, but moving
     * Achievement entries does not. Every category used above must be an enum constant or the file
     * would not compile. An enum constant that no entry uses still appears here, so iterating this
     * list can yield a category with no achievements.
     */
    val categoriesInOrder = AchievementCategory.entries.toList()
}
