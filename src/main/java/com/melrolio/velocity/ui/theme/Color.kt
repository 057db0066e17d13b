package com.melrolio.velocity.ui.theme

import androidx.compose.ui.graphics.Color

// The app's neon palette, as the classic theme and the menu gradient use it.
val neonCyan = Color(0xFF00FFFF)
val neonPink = Color(0xFFFF00FF)
val deepSpace = Color(0xFF0B0E14)

// Pads of the game grid: an active pad's border when its skin has no glow colour, and the dimmed
// fill of an inactive pad, light enough to show against deepSpace.
val activePad = Color(0xFF00E676)
val inactivePad = Color(0xFF8FA3B8)
