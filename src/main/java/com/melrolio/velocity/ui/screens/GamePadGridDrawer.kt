/*
 * Draws evenly spaced black diagonal lines, 3dp wide and 20dp apart, across the whole drawing
 * area.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private object GamePadGridDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val spacing = 20.dp.toPx()
            val lineWidth = 3.dp.toPx()
            // There are 31 lines, each slanting down and to the left; x=1 runs from (20dp, 0) to
            // (20dp minus height, height).
            for (x in -10..20) {
                drawLine(
                    Color.Black,
                    Offset(x * spacing, 0f),
                    Offset(x * spacing - size.height, size.height),
                    lineWidth
                )
            }
        }
    }
}
