/*
 * A DisposableEffectResult whose dispose call does nothing when the effect leaves.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
