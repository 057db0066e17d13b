/*
 * Shows and edits the signed-in user's settings. It reads the user, profile, weekly and monthly
 * best records and the email verification flag from AuthViewModel. Each edit goes through
 * updateProfile with a copy of currentProfile(), so the change keeps every other profile field.
 * Renaming also calls GameViewModel.updatePlayerNames for the user's uid. Signing out resets the
 * game choices through resetToDefaults. The periodic records are requested once, when the screen
 * enters composition.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameViewModel

/**
 * The pilot name (EDIT, then SAVE renames the profile and the user's records), the tile shape,
 * the email verification check, this week's and this month's best, and signing out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(authViewModel: AuthViewModel, gameViewModel: GameViewModel, onBackClicked: () -> Unit) {
    val user by authViewModel.user.collectAsState()
    val profile by authViewModel.profile.collectAsState()
    val weeklyBest by authViewModel.weeklyBest.collectAsState()
    val monthlyBest by authViewModel.monthlyBest.collectAsState()
    val isEmailVerified by authViewModel.isEmailVerified.collectAsState()
    // isEditing switches the name row between display and edit. newName holds the text while
    // editing and is seeded from the profile when EDIT is pressed.
    var isEditing by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    // As the menu's language button does, a profile is made for the signed-in user while none is loaded.
    val currentProfile = { profile ?: UserProfile(uid = user?.uid ?: "") }

    // Keyed on Unit, so the fetch runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { authViewModel.fetchPeriodicRecords() }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(tr("SETTINGS", "AJUSTES"), fontWeight = FontWeight.Black) }, navigationIcon = { BackNavigationIcon(onBackClicked) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = deepSpace, titleContentColor = neonCyan))
        }, containerColor = deepSpace
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SettingsLabel(tr("PILOT NAME", "NOMBRE DE PILOTO"))
            if (isEditing) {
                NeonTextField(newName, { newName = it }, tr("NEW NAME", "NUEVO NOMBRE"))
                // Both the profile and the stored player records receive newName as typed, with no
                // trimming. Edit mode closes immediately, without waiting for either call.
                NeonButton(
                    text = tr("SAVE", "GUARDAR"),
                    onClick = {
                        authViewModel.updateProfile(currentProfile().copy(displayName = newName))
                        gameViewModel.updatePlayerNames(user?.uid ?: "", newName)
                        isEditing = false
                    },
                    color = neonCyan
                )
            } else {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // A missing or empty name shows a dash; displayName "" gives "—".
                    Text(
                        text = profile?.displayName?.ifEmpty { null } ?: "—",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // isSelected is always false, so EDIT looks like an unselected chip. Pressing
                    // it copies the current name into the field, so editing starts from that name.
                    FilterChip(
                        text = tr("EDIT", "EDITAR"),
                        isSelected = false,
                        onClick = {
                            newName = profile?.displayName ?: ""
                            isEditing = true
                        },
                        accentColor = neonCyan
                    )
                }
            }

            SettingsLabel(tr("TILE SHAPE", "FORMA DE BALDOSA"))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The profile stores the keys "Square" and "Circle"; only the labels change with
                // the language. While no profile is loaded, Square shows as selected.
                listOf("Square" to tr("SQUARE", "CUADRADA"), "Circle" to tr("CIRCLE", "CÍRCULO")).forEach { (shape, label) ->
                    FilterChip(
                        text = label,
                        isSelected = (profile?.selectedShape ?: "Square") == shape,
                        onClick = { authViewModel.updateProfile(currentProfile().copy(selectedShape = shape)) },
                        modifier = Modifier.weight(1f),
                        accentColor = neonPink
                    )
                }
            }

            // True when any of the user's linked providers has the id "password", which is
            // Firebase's id for email and password sign-in. False when no one is signed in.
            val isEmailProvider = user?.providerData?.any { it.providerId == "password" } == true
            // The warning and CHECK VERIFICATION appear only for email accounts that are still
            // unverified. Both go away once isEmailVerified emits true.
            if (isEmailProvider && !isEmailVerified) {
                Text(
                    text = tr(
                        "Your records sync only once your email is verified. Follow the link we sent you.",
                        "Tus récords se sincronizan solo cuando tu email esté verificado. Sigue el enlace que te enviamos."
                    ),
                    color = Color.Yellow,
                    fontSize = 14.sp
                )
                NeonButton(text = tr("CHECK VERIFICATION", "COMPROBAR VERIFICACIÓN"), onClick = authViewModel::checkEmailVerified, color = Color.Yellow)
            }

            SettingsLabel(tr("BEST THIS WEEK", "MEJOR DE LA SEMANA"))
            BestRecordLine(weeklyBest)
            SettingsLabel(tr("BEST THIS MONTH", "MEJOR DEL MES"))
            BestRecordLine(monthlyBest)

            // Hidden for anonymous users and also while no one is signed in, because comparing
            // with false fails on null.
            if (user?.isAnonymous == false) {
                // signOut is called first, then resetToDefaults puts the game choices back.
                NeonButton(
                    text = tr("SIGN OUT", "CERRAR SESIÓN"),
                    onClick = {
                        authViewModel.signOut()
                        gameViewModel.resetToDefaults()
                    },
                    color = neonPink
                )
            }
        }
    }
}

/**
 * Dim caption used above each settings group.
 */
@Composable
private fun SettingsLabel(text: String) {
    Text(text = text, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

// A dash while there is no record in the range.
@Composable
private fun BestRecordLine(record: Player?) {
    // A record with time "00:05.00", gameType "Ghost" and 10 clicks reads "00:05.00  GHOST · 10".
    Text(
        text = record?.let { "${it.time}  ${it.gameType.uppercase()} · ${it.clicks}" } ?: "—",
        color = neonCyan,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}
