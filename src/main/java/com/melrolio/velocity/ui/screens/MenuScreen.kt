/*
 * Draws the main menu over a vertical gradient, with a top bar of icon buttons and a language
 * toggle, a centred title with large action buttons, a coin counter at bottom right and a mute
 * toggle at bottom left. MenuScreen collects the signed-in user, the profile and the saved game
 * settings from the two view models as Compose state, so each new emission redraws the screen.
 * Navigation is left to the callback parameters. "Start" only opens a dialog, and MenuModal
 * supplies that dialog's content, which receives the saved settings and a callback that closes it.
 * NeonButton is the styled, full-width button shared by the central actions.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.melrolio.velocity.R
import com.melrolio.velocity.data.audio.SoundManager
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.LocalLanguage
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameViewModel

/**
 * Stateless about navigation: each on…Clicked lambda is called as-is from a button, and only
 * onPlayClicked is also reached from the mode dialog and the weekly game button.
 */
@Composable
fun MenuScreen(
    authViewModel: AuthViewModel,
    gameViewModel: GameViewModel,
    onPlayClicked: () -> Unit,
    onRecordsClicked: () -> Unit,
    onPersonalRecordsClicked: () -> Unit,
    onAchievementsClicked: () -> Unit,
    onLoginClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
    onManualsClicked: () -> Unit,
    onStoreClicked: () -> Unit
) {
    val context = LocalContext.current
    // Held with remember, not rememberSaveable, so the dialog flag goes back to false after a
    // configuration change such as rotation.
    var showModeModal by remember { mutableStateOf(false) }
    // A local copy of SoundManager.isMuted, read once on first composition; the mute button below
    // is the only code here that refreshes it, so the icon does not follow mute changes made
    // elsewhere while this screen stays composed.
    var isMuted by remember { mutableStateOf(SoundManager.isMuted) }

    // Keyed on Unit, so menu music starts once each time MenuScreen enters composition, not on
    // every recomposition; onDispose is empty, so leaving the screen does not stop the music here.
    DisposableEffect(Unit) {
        SoundManager.playMusic(context, R.raw.menu)
        onDispose {}
    }

    // Both values can be null; a null user selects the login label below, and a null profile shows
    // zero coins.
    val user by authViewModel.user.collectAsState()
    val profile by authViewModel.profile.collectAsState()
    
    // These saved settings are not used on the menu itself; they are only passed through to the
    // mode dialog.
    val savedClicks by gameViewModel.targetClicks.collectAsState()
    val savedGridSize by gameViewModel.gridSize.collectAsState()
    val savedGameType by gameViewModel.gameType.collectAsState()

    // Children are stacked in order, so later layers (coins, mute button, dialog) draw over
    // earlier ones; each corner layer fills the whole screen and places its content by
    // contentAlignment.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(deepSpace, Color(0xFF1B1E26)))),
        contentAlignment = Alignment.TopStart
    ) {
        // --- Botonera Superior ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 24.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left group: achievements and personal records glow pink, the store glows cyan; all
            // three icons have a null contentDescription, so screen readers get no label for them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The shadow's ambientColor tints the elevation glow around the button with the
                // accent colour.
                IconButton(
                    onClick = onAchievementsClicked,
                    modifier = Modifier.shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonPink)
                ) {
                    Icon(
                        imageVector = Icons.Default.EmojiEvents,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = neonPink
                    )
                }

                IconButton(
                    onClick = onPersonalRecordsClicked,
                    modifier = Modifier.shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonPink)
                ) {
                    Icon(imageVector = Icons.Default.History,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = neonPink)
                }

                IconButton(
                    onClick = onStoreClicked,
                    modifier = Modifier.shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonCyan)
                ) {
                        Icon(
                            imageVector = Icons.Default.ShoppingCart,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = neonCyan
                        )

                }
            }

            // Right group: language toggle, manuals and settings, spaced 16dp apart and centred
            // vertically.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Selector de Idioma
                val currentLang = LocalLanguage.current
                // Flips between "es" and "en": any language other than "es" counts as English, so
                // from "fr" the label shows EN and a tap picks "es". With no loaded profile, a new
                // UserProfile is built with the user's uid, or an empty uid when signed out. The
                // label changes only when LocalLanguage.current does; this handler just calls
                // updateProfile.
                Button(
                    onClick = {
                        val newLang = if (currentLang == "es") "en" else "es"
                        val currentProfile = authViewModel.profile.value ?: UserProfile(
                            uid = user?.uid ?: "",
                            language = newLang
                        )
                        authViewModel.updateProfile(currentProfile.copy(language = newLang))
                    },
                    modifier = Modifier
                        .border(1.dp, neonCyan, RoundedCornerShape(12.dp))
                        .height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) {
                    // Shows the current language, not the one a tap would switch to.
                    Text(
                        text = if (currentLang == "es") "ES" else "EN",
                        color = neonCyan,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                IconButton(
                    onClick = onManualsClicked,
                    modifier = Modifier.shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonCyan)
                ) {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = neonCyan
                    )
                }
                IconButton(
                    onClick = onSettingsClicked,
                    modifier = Modifier.shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonCyan)
                ) {
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = neonCyan
                    )
                }
            }
        }

        // --- Contenido Central ---
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // maxLines 1 with softWrap false keeps the 54sp title on a single line; on a narrow
            // screen it is clipped rather than wrapped.
            Text(
                text = "VELOCITY",
                color = neonCyan,
                fontSize = 54.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.shadow(16.dp, RoundedCornerShape(8.dp), ambientColor = neonCyan),
                maxLines = 1,
                softWrap = false
            )
            // tr takes the English text first and the Spanish text second, the same order as every
            // other call on this screen.
            Text(
                text = tr("BEYOND SPEED", "MÁS ALLÁ DE LA VELOCIDAD"),
                color = neonCyan.copy(alpha = 0.6f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Light,
                letterSpacing = 4.sp
            )

            Spacer(modifier = Modifier.height(64.dp))

            // Does not navigate; it only raises the dialog flag, and starting play is left to the
            // dialog content through onPlayClicked.
            NeonButton(
                text = tr("START ENGINE", "INICIAR PARTIDA"),
                onClick = { showModeModal = true },
                color = neonCyan
            )

            Spacer(modifier = Modifier.height(24.dp))

            NeonButton(
                text = tr("GLOBAL RECORDS", "TIEMPOS GLOBALES"),
                onClick = onRecordsClicked,
                color = neonPink
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Overwrites the saved game type, target clicks and grid size with fixed values before
            // onPlayClicked runs, so the player's own choices are replaced and the mode dialog
            // shows these values the next time it opens.
            NeonButton(
                text = tr("GAME OF THE WEEK", "JUEGO DE LA SEMANA"),
                onClick = {
                    gameViewModel.setGameType("Memory")
                    gameViewModel.setTargetClicks(10)
                    gameViewModel.setGridSize("Medium")
                    onPlayClicked()
                },
                color = Color.White
            )

            // A larger gap sets the account button apart from the three main actions.
            Spacer(modifier = Modifier.height(48.dp))
            // The !! runs only when user is non-null, because || skips the right side for a null
            // user; a signed-in, non-anonymous user sees no button.
            if (user == null || user!!.isAnonymous) {
                Button(
                    onClick = onLoginClicked,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    modifier = Modifier.border(1.dp, neonCyan.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                ) {
                    // Signed out shows the login prompt and an anonymous user is asked to link an
                    // account; both go to onLoginClicked.
                    Text(
                        text = if (user == null) tr("LOGIN TO SYNC", "INICIAR SESIÓN PARA GUARDAR") else tr("LINK ACCOUNT", "VINCULAR CUENTA"),
                        color = neonCyan
                    )
                }
            }
        }
        // --- Monedas en la parte inferior derecha ---
        Box(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(24.dp),
            contentAlignment = Alignment.BottomEnd
        ) {

            // Modifier order matters: background and border come before padding, so they cover the
            // padded area, while the shadow comes after padding and applies to the inner content
            // area only.
            Row(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                    .border(2.dp, Color.Yellow.copy(alpha = 0.8f), RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .shadow(8.dp, RoundedCornerShape(20.dp), ambientColor = Color.Yellow),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Icon(
                    imageVector = Icons.Default.MonetizationOn,
                    contentDescription = "Coins",
                    modifier = Modifier.size(24.dp),
                    tint = Color.Yellow
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Falls back to 0 while the profile is null, such as before it has loaded.
                Text(
                    text = "${profile?.coins ?: 0}",
                    color = Color.Yellow,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(24.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            // Reads isMuted back from SoundManager after toggling instead of inverting the local
            // flag, so the icon follows whatever state toggleMute actually left.
            IconButton(
                onClick = {
                    SoundManager.toggleMute(context)
                    isMuted = SoundManager.isMuted
                },
                modifier = Modifier
                    .shadow(12.dp, RoundedCornerShape(24.dp), ambientColor = neonCyan)
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(24.dp)) // Fondo para dar contraste
                    .border(1.dp, neonCyan.copy(alpha = 0.5f), RoundedCornerShape(24.dp))
            ) {
                // The icon shows the current state: crossed speaker when muted, open speaker
                // otherwise.
                Icon(
                    imageVector = if (isMuted) Icons.Default.VolumeOff else Icons.Default.VolumeUp,
                    contentDescription = "Toggle Sound",
                    modifier = Modifier.size(32.dp),
                    tint = neonCyan
                )
            }
        }
        // --- Modal de Selección de Modo ---
        if (showModeModal) {
            // Dismissing the dialog, or the callback passed as onHideModeModal, clears the flag.
            // That removes the dialog from composition.
            Dialog(onDismissRequest = { showModeModal = false }) {
                // The 4dp horizontal padding leaves a small margin between the full-width surface
                // and the dialog's edges.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp), // Un poco de aire lateral
                    shape = RoundedCornerShape(24.dp),
                    color = deepSpace,
                    border = BorderStroke(2.dp, neonCyan)
                ) {
                    // The saved values are read from the collected state on each recomposition, so
                    // if the view model emits new settings while the dialog is open, the dialog
                    // content redraws with them.
                    MenuModal.ModeModalContent(
                        onPlayClicked = onPlayClicked,
                        savedClicks = savedClicks,
                        gameViewModel = gameViewModel,
                        profile = profile,
                        authViewModel = authViewModel,
                        savedGridSize = savedGridSize,
                        savedGameType = savedGameType,
                        onHideModeModal = { showModeModal = false }
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier is applied first, then full width, a fixed 64dp height and a glow in the
 * accent colour; the fill is that colour at 10% alpha, with border and text at full strength.
 */
@Composable
fun NeonButton(text: String, onClick: () -> Unit, color: Color, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(64.dp)
            .shadow(8.dp, RoundedCornerShape(12.dp), ambientColor = color),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color.copy(alpha = 0.1f)),
        border = BorderStroke(2.dp, color)
    ) {
        Text(text = text, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
