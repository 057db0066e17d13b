/*
 * Closes the mode modal by setting its flag to false, then runs the play callback.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.runtime.MutableState

private class HideModeModalAndPlayAction(
    private val onPlayClicked: () -> Unit,
    private val showModeModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showModeModal.value = false
        onPlayClicked()
    }
}
