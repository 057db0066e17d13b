/*
 * Releases the wrapped SoundPool when the Compose effect that returned it is disposed.
 */
package com.melrolio.velocity.ui.screens

import android.media.SoundPool
import androidx.compose.runtime.DisposableEffectResult

private class SoundPoolReleaser(private val soundPool: SoundPool) : DisposableEffectResult {
    override fun dispose() {
        soundPool.release()
    }
}
