/*
 * A single shared Offset callback that ignores its argument and does nothing.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.ui.geometry.Offset

private object NoOpOffsetAction : (Offset) -> Unit {
    override fun invoke(offset: Offset) = Unit
}
