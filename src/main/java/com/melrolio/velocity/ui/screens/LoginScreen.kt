/*
 * Signs a user in, or registers them, with an email account through AuthViewModel. The typed
 * email, password and pilot name are kept in remembered local state. Three view model flows drive
 * the screen: a new user value can trigger the return, the error shows as red text, and the
 * loading flag grays both buttons. Editing any field calls clearError, so a shown message belongs
 * to the last attempt. NeonTextField is the shared styled input, which the settings screen also
 * uses.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel

/**
 * Email sign-in and registration. Returns to the menu once the user is a signed-in account that
 * is not anonymous; the view model's error shows under the buttons until a field is edited.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(authViewModel: AuthViewModel, onBackClicked: () -> Unit) {
    val user by authViewModel.user.collectAsState()
    val error by authViewModel.error.collectAsState()
    val isLoading by authViewModel.isLoading.collectAsState()
    // These values are held with remember only, so they are lost once the screen leaves the
    // composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var pilotName by remember { mutableStateOf("") }

    // Keyed on user, the effect runs on first composition and again for each new user value.
    // Comparing with false is needed because user?.isAnonymous is null when no one is signed in,
    // which keeps the screen, as does an anonymous user.
    LaunchedEffect(user) {
        if (user?.isAnonymous == false) onBackClicked()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(tr("PILOT ACCESS", "ACCESO DE PILOTO"), fontWeight = FontWeight.Black) }, navigationIcon = { BackNavigationIcon(onBackClicked) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = deepSpace, titleContentColor = neonCyan))
        }, containerColor = deepSpace
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each edit stores the new text and clears the view model's error, which is why an
            // error disappears as soon as any field changes.
            NeonTextField(email, { email = it; authViewModel.clearError() }, "EMAIL")
            NeonTextField(password, { password = it; authViewModel.clearError() }, tr("PASSWORD", "CONTRASEÑA"), isPassword = true)
            // Only registerWithEmail receives the pilot name; signing in ignores it.
            NeonTextField(pilotName, { pilotName = it; authViewModel.clearError() }, tr("PILOT NAME (REGISTER)", "NOMBRE DE PILOTO (REGISTRO)"))
            // While a request runs the buttons turn gray and ignore taps.
            NeonButton(
                text = tr("SIGN IN", "INICIAR SESIÓN"),
                onClick = { if (!isLoading) authViewModel.signInWithEmail(email, password) },
                color = if (isLoading) Color.Gray else neonCyan
            )
            // Both buttons read the same isLoading, so neither can start a request while the
            // other's is running.
            NeonButton(
                text = tr("REGISTER", "REGISTRARSE"),
                onClick = { if (!isLoading) authViewModel.registerWithEmail(email, password, pilotName) },
                color = if (isLoading) Color.Gray else neonPink
            )
            // Present only while the error flow is non-null, and shows the message exactly as the
            // view model gives it.
            error?.let { Text(text = it, color = Color.Red) }
        }
    }
}

/**
 * Single-line outlined field with white text and a cyan border and label. With isPassword,
 * PasswordVisualTransformation masks the shown characters, while onValueChange still receives the
 * plain text.
 */
@Composable
internal fun NeonTextField(value: String, onValueChange: (String) -> Unit, label: String, isPassword: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = neonCyan,
            unfocusedBorderColor = neonCyan.copy(alpha = 0.4f),
            focusedLabelColor = neonCyan,
            unfocusedLabelColor = Color.White.copy(alpha = 0.6f)
        )
    )
}
