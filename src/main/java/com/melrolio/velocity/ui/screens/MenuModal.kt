/*
 * Builds the content of the mode selection dialog from values the caller passes in. The saved
 * clicks, grid size and game type decide which chips are marked. Each chip's click is its own
 * action object, built from the game view model, the chosen value, the profile state and the auth
 * view model. The dialog keeps no choice of its own, so the marking moves only when the caller
 * recomposes it with new saved values. Its private ModalLabel captions each group.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameViewModel

object MenuModal {
    /**
     * The mode dialog's content: target clicks, grid size and mode, the current choice marked.
     * Each choice goes to the game and, once a profile is loaded, into it; PLAY closes the dialog
     * and starts the round.
     */
    @Composable
    fun ModeModalContent(
        onPlayClicked: () -> Unit,
        savedClicks: Int,
        gameViewModel: GameViewModel,
        profile: UserProfile?,
        authViewModel: AuthViewModel,
        savedGridSize: String,
        savedGameType: String,
        onHideModeModal: () -> Unit
    ) {
        // rememberUpdatedState keeps one State object across recompositions and updates its value
        // to the latest profile. The action objects given to the chips can then read the current
        // profile when clicked, rather than the one that existed when they were built.
        val profileState = rememberUpdatedState(profile)
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = tr("SELECT MODE", "ELIGE MODO"),
                color = neonCyan,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold
            )
            ModalLabel(tr("TARGET CLICKS", "CLICKS OBJETIVO"))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only these three targets are offered. A saved value outside them, such as 30,
                // leaves no clicks chip selected.
                listOf(10, 25, 50).forEach { clicks ->
                    FilterChip(
                        text = clicks.toString(),
                        isSelected = savedClicks == clicks,
                        onClick = SetTargetClicksAction(gameViewModel, clicks, profileState, authViewModel),
                        modifier = Modifier.weight(1f),
                        accentColor = neonPink
                    )
                }
            }
            ModalLabel(tr("GRID", "RED"))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first of each pair is the key compared with savedGridSize and handed to the
                // action; the second is only the shown label. Selection therefore works the same
                // in either language.
                listOf("Small" to tr("SMALL", "PEQUEÑA"), "Medium" to tr("MEDIUM", "MEDIANA"), "Big" to tr("BIG", "GRANDE"))
                    .forEach { (size, label) ->
                        FilterChip(
                            text = label,
                            isSelected = savedGridSize == size,
                            onClick = SetGridSizeAction(gameViewModel, size, profileState, authViewModel),
                            modifier = Modifier.weight(1f),
                            accentColor = neonPink
                        )
                    }
            }
            ModalLabel(tr("MODE", "MODO"))
            // chunked(2) lays the modes out two per row. With an odd count, the last chunk holds a
            // single mode.
            AchievementRegistry.allModes.chunked(2).forEach { modes ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    modes.forEach { mode ->
                        FilterChip(
                            text = mode.uppercase(),
                            isSelected = savedGameType == mode,
                            onClick = SetGameTypeAction(gameViewModel, mode, profileState, authViewModel),
                            modifier = Modifier.weight(1f),
                            accentColor = neonCyan
                        )
                    }
                    // Fills the empty half of a short last row with a weighted spacer, so a lone
                    // chip keeps half the width. Five modes give rows of 2, 2 and 1, and only the
                    // last row gets a spacer, since 2 - 2 is 0.
                    repeat(2 - modes.size) { Spacer(modifier = Modifier.weight(1f)) }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The dialog is hidden first, and only then is onPlayClicked called.
            NeonButton(
                text = tr("PLAY", "JUGAR"),
                onClick = {
                    onHideModeModal()
                    onPlayClicked()
                },
                color = neonCyan
            )
        }
    }

    /**
     * Full-width dim caption placed above each group of chips.
     */
    @Composable
    private fun ModalLabel(text: String) {
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
