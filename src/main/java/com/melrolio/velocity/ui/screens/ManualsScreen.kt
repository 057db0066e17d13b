/*
 * Shows a scrollable help screen that explains the pilot profile and each game mode. ManualsScreen
 * builds a fixed list of twelve ManualSection entries, and each one supplies a title, a
 * description and an accent colour. It places them in a Scaffold whose top bar has a back button
 * wired to the caller's onBackClicked callback. A LazyColumn renders every entry through
 * ManualCard, which uses the entry's colour for the dot, the title and the card border. The screen
 * holds no state, so its output depends only on the list contents and the results of tr.
 */
package com.melrolio.velocity.ui.screens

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.tr

// ==========================================
// 🕹️ USER MANUALS / HOW TO PLAY
// ==========================================

@Composable
fun ManualsScreen(onBackClicked: () -> Unit) {
    // The entries appear on screen in list order. Each text is built by passing two strings to tr.
    // The list is not wrapped in remember, so it is rebuilt every time ManualsScreen recomposes.
    // The third argument is the accent colour that ManualCard uses for the dot, the title and the
    // faint border.
    val sections = listOf(
        ManualSection(tr("👤 PILOT PROFILE", "👤 PERFIL DE PILOTO"), tr("To save your records, go to SETTINGS (⚙️) and click EDIT on your name. Settle your Pilot ID and click SAVE. Sychronization requires a verified email.", "Para guardar tus récords, ve a AJUSTES (⚙️) y haz clic en EDITAR en tu nombre. Establece tu ID y dale a GUARDAR. Requiere un email verificado."), neonCyan),
        ManualSection(tr("🟢 CLASSIC MODE", "🟢 MODO CLÁSICO"), tr("The original speed test. Hit the Green (🟢) pads as fast as possible until you reach the target click count.", "La prueba de velocidad original. Toca los pads Verdes (🟢) lo más rápido posible hasta alcanzar el objetivo."), Color.Green),
        ManualSection(tr("🔴 HARDCORE MODE", "🔴 MODO EXTREMO"), tr("Accuracy is everything. Missed clicks will result in a +1s penalty and an error (❌) on your record.", "La precisión lo es todo. Tocar fuera sumará 1s de penalización y un error (❌) en tu récord."), Color.Red),
        ManualSection(tr("🔵 ILLUSIONIST MODE", "🔵 MODO ILUSIONISTA"), tr("Don't let the grid distract you. Avoid the Blue (🔵) pads at all costs. Touching them adds a +1s penalty.", "Que la red no te distraiga. Evita los pads Azules (🔵). Tocarlos añade una penalización de 1s."), Color.Blue),
        ManualSection(tr("👯 SYNCHRONY MODE", "👯 MODO SINCRONÍA"), tr("Two Green (🟢) pads ignite at once. You must clear both to trigger the next sequence of targets.", "Dos pads Verdes (🟢) se encienden a la vez. Toca ambos para disparar la siguiente secuencia."), Color.Green),

        ManualSection(tr("⚡ DESTROYER MODE", "⚡ MODO DESTRUCTOR"), tr("Four colors ignite simultaneously: Green (🟢), Red (🔴), Blue (🔵), and Yellow (🟡). Locate and hit ONLY the Green (🟢) pad. Any other choice results in a +1s penalty.", "Cuatro colores a la vez: Verde (🟢), Rojo (🔴), Azul (🔵) y Amarillo (🟡). Toca SÓLO el Verde (🟢). Fallar penaliza 1s."), Color.Yellow),

        ManualSection(tr("🧠 SEQUENCE MODE", "🧠 MODO SECUENCIA"), tr("Memory test. Watch the sequence of pads light up, then repeat it back perfectly. Mistakes add errors to your record.", "Prueba de memoria. Observa la secuencia de luces y repítela perfectamente. Los fallos penalizan tu récord."), neonPink),

        ManualSection(tr("🎯 CHASER MODE", "🎯 MODO CAZADOR"), tr("The target moves! Hit the active pad before time runs out and it vanishes to another location. Misses cost 1s.", "¡El objetivo se mueve! Toca el pad activo antes de que se acabe el tiempo y salte a otra ubicación. Fallar cuesta 1s."), Color.Cyan),
        ManualSection(tr("🧨 OVERLOAD MODE", "🧨 MODO SOBRECARGA"), tr("Survive the chaos. Up to 3 red distractors spawn constantly and fill the board. Avoid them or they will explode and add a +3s penalty.", "Sobrevive al caos. Hasta 3 baldosas rojas aparecen constantemente. Evítalas o explotarán sumando 3s de penalización cada una."), Color.Red),
        ManualSection(tr("🦎 CHAMELEON MODE", "🦎 MODO CAMALEÓN"), tr("The target color changes dynamically! Check the HUD to know which color you must hit next.", "¡El color objetivo cambia dinámicamente! Mira el panel (HUD) para saber qué color debes tocar a continuación."), Color.Magenta),
        ManualSection(tr("👻 GHOST MODE", "👻 MODO FANTASMA"), tr("True mastery. The target pad fades completely and reverts to its initial inactive state after 1 second. You must remember where it was.", "Maestría pura. El pad objetivo se desvanece por completo y vuelve a su estado inicial de baldosa inactiva. Debes recordar dónde estaba."), Color.DarkGray),
        ManualSection(tr("🕙 COUNTDOWN MODE", "🕙 MODO CONTRARRELOJ"), tr("Race against time. Complete the target clicks before the clock reaches zero. Errors subtract 2 seconds from your remaining time.", "Carrera contra el tiempo. Completa los clics objetivo antes de que el reloj llegue a cero. Los fallos restan 2 segundos."), Color.White)
    )

    // The Scaffold and the top bar both use deepSpace as their background, so the bar blends into
    // the page. The back arrow has a null content description and only calls onBackClicked, which
    // leaves navigation to the caller.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(tr("INTELLIGENCE ARCHIVE", "ARCHIVO DE INTELIGENCIA"), fontWeight = FontWeight.Black) }, navigationIcon = { IconButton(onClick = onBackClicked) { Icon(Icons.Filled.ArrowBack, contentDescription = null) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = deepSpace, titleContentColor = neonCyan))
        }, containerColor = deepSpace
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp), contentPadding = PaddingValues(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
            // The items are not given keys, so each card is identified by its position in the
            // list. The spacedBy(24.dp) setting puts a 24 dp gap between neighbouring cards.
            items(sections) { manual -> ManualCard(manual) }
            // spacedBy also inserts a gap before this trailing spacer. Below the last card there
            // are therefore 24 dp of gap, 40 dp of spacer and 24 dp of bottom content padding,
            // which is 88 dp of scroll room in total.
            item { Spacer(modifier = Modifier.height(40.dp)) }
        }
    }
}

// Card with a glowing colour dot, the section title and its description
@Composable
fun ManualCard(section: ManualSection) {
    // The modifier order matters here. The background and border are drawn at the full card size
    // first, and the padding then insets the contents by 16 dp. If padding came first, the fill
    // and border would shrink inside the padded area. The border uses the section colour at 20%
    // alpha over an almost transparent white fill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(16.dp))
            .border(1.dp, section.color.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
            .padding(16.dp)
    ) {
        // The column stacks the title row above the description, with a fixed gap between them.
        Column {
            // Centring vertically lines up the 12 dp dot with the middle of the 18 sp title text.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The dot is filled with the section colour and given an 8 dp circular shadow
                // whose ambient colour is also the section colour.
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(section.color, CircleShape)
                        .shadow(8.dp, CircleShape, ambientColor = section.color)
                )
                // This keeps a fixed 12 dp gap between the dot and the title.
                Spacer(modifier = Modifier.width(12.dp))
                // The title uses the section colour, so it matches the dot and the border tint of
                // its card.
                Text(text = section.title, color = section.color, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
            }
            // This separates the title row from the description by 12 dp.
            Spacer(modifier = Modifier.height(12.dp))
            // The description is drawn in white at 80% alpha. A 20 sp line height on 14 sp text
            // keeps wrapped lines of the longer entries readable.
            Text(text = section.description, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, lineHeight = 20.sp)
        }
    }
}
