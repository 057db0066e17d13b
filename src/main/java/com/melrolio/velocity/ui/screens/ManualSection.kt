package com.melrolio.velocity.ui.screens

import androidx.compose.ui.graphics.Color
import com.melrolio.velocity.ui.theme.neonCyan

/**
 * One manual entry; the color is neonCyan when a caller omits it.
 */
data class ManualSection(val title: String, val description: String, val color: Color = neonCyan)
