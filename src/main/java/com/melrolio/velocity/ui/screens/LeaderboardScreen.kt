/*
 * Renders a leaderboard screen in Compose for one combination of click count, grid size and game
 * type, switchable between a global list and the signed-in user's personal list. The chip
 * selections and mode live in remembered state. A LaunchedEffect keyed on them and on the user
 * refetches from RecordRepository into globalRecords, which is reduced to one best entry per user
 * before display. Records from the repository's localRecords flow are filtered the same way and
 * listed below, but only when there is no user or the user is anonymous. FilterChip and
 * LeaderboardRow are the shared building blocks for the chips and the list rows.
 */
package com.melrolio.velocity.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel

/**
 * Because the mode is seeded inside remember, initialIsPersonal only takes effect on first
 * composition. A later caller passing a different value does not switch the mode. Only the chips
 * change it after that.
 */
@Composable
fun LeaderboardScreen(
    repository: RecordRepository,
    authViewModel: AuthViewModel,
    initialIsPersonal: Boolean = false,
    showModeToggle: Boolean = true,
    onBackClicked: () -> Unit
) {
    // State
    var isPersonalMode by remember { mutableStateOf(initialIsPersonal) }
    // Filters are compared with == against stored Player fields, so these literals must match the
    // stored clicks, gridSize and gameType values exactly.
    var selectedClicks by remember { mutableStateOf(10) }
    var selectedGridSize by remember { mutableStateOf("Small") }
    var selectedGameType by remember { mutableStateOf("Classic") }
    // Starts empty and is only replaced by the effect below, so the first frame always shows an
    // empty list.
    var globalRecords by remember { mutableStateOf<List<Player>>(emptyList()) }
    // Stays empty until the repository flow emits; the filter and sort for this list below
    // recompute on every recomposition.
    val localRecords by repository.localRecords.collectAsState(initial = emptyList())
    val user by authViewModel.user.collectAsState()

    // Filter and Sort Local Records
    val filteredLocalRecords = localRecords.filter { it.clicks == selectedClicks && it.gridSize == selectedGridSize && it.gameType == selectedGameType }
        .let { filtered ->
            if (selectedGameType == "Countdown") filtered.sortedByDescending { it.time } else filtered.sortedBy { it.time }
        }

    // Fetch Global Records when filters, mode or user change
    LaunchedEffect(selectedClicks, selectedGridSize, selectedGameType, isPersonalMode, user) {
        // Any change of the filters, the mode or the user cancels the running fetch and starts a
        // new one. Countdown local records sort by time descending, all other types ascending, and
        // time is compared as a String.
        try {
            // In personal mode with no user the list becomes empty instead of querying.
            globalRecords = if (isPersonalMode) {
                if (user != null) {
                    // user is a delegated property and cannot be smart-cast, hence the !! right
                    // after the null check.
                    repository.getPersonalBest(user!!.uid, selectedClicks, selectedGridSize, selectedGameType)
                } else emptyList()
            } else {
                repository.getGlobalLeaderboard(selectedClicks, selectedGridSize, selectedGameType)
            }
        } catch (e: Exception) {
            // Keep the current records when loading fails
        }
    }

    // showModeToggle wins over the mode, so with the toggle visible the bar reads RECORDS in
    // either mode.
    val topBarTitle = when {
        showModeToggle -> tr("RECORDS", "RÉCORDS")
        isPersonalMode -> tr("PERSONAL BEST", "MEJOR MARCA PERSONAL")
        else -> tr("GLOBAL RECORDS", "TIEMPOS GLOBALES")
    }
    // This colour is shared by the bar title, the back icon and the header text, tying all three
    // to the current mode.
    val topBarColor = if (isPersonalMode) neonPink else neonCyan

    // The Scaffold's inner padding is applied first, and the fixed 24dp margin is added inside it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = topBarTitle,
                        color = topBarColor,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBackClicked) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back",
                            tint = topBarColor
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = deepSpace
                )
            )
        },
        containerColor = deepSpace
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
        ) {
            // Header
            val titleText = when {
                // Both branches pick the same text, so the header depends only on isPersonalMode.
                showModeToggle -> if (isPersonalMode) tr("PERSONAL BEST", "MEJOR MARCA PERSONAL") else tr("LEADERBOARD", "CLASIFICACIÓN GLOBAL")
                else -> if (isPersonalMode) tr("PERSONAL BEST", "MEJOR MARCA PERSONAL") else tr("LEADERBOARD", "CLASIFICACIÓN GLOBAL")
            }
            Text(
                text = titleText,
                color = topBarColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Mode Switch
            if (showModeToggle) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Each chip gets weight 1f, so the two split the row equally; both use
                    // neonCyan regardless of mode.
                    FilterChip(
                        text = tr("🌍 GLOBAL", "🌍 GLOBAL"),
                        isSelected = !isPersonalMode,
                        onClick = { isPersonalMode = false },
                        modifier = Modifier.weight(1f),
                        accentColor = neonCyan
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    FilterChip(
                        text = tr("👤 PERSONAL", "👤 PERSONAL"),
                        isSelected = isPersonalMode,
                        onClick = { isPersonalMode = true },
                        modifier = Modifier.weight(1f),
                        accentColor = neonCyan
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Filters - Clicks
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only these three counts can be selected, and 10 is the initial value.
                listOf(10, 25, 50).forEach { clicks ->
                    FilterChip(
                        text = clicks.toString(),
                        isSelected = selectedClicks == clicks,
                        onClick = { selectedClicks = clicks },
                        modifier = Modifier.weight(1f),
                        accentColor = neonPink
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Filters - Grid Size
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The English keys stay the stored filter values; only the label is translated.
                // The else branch is not reached for these three keys.
                listOf("Small", "Medium", "Big").forEach { size ->
                    val displaySize = when (size) {
                        "Small" -> tr("SMALL", "PEQUEÑA")
                        "Medium" -> tr("MEDIUM", "MEDIANA")
                        "Big" -> tr("BIG", "GRANDE")
                        else -> size.uppercase()
                    }
                    FilterChip(
                        text = displaySize,
                        isSelected = selectedGridSize == size,
                        onClick = { selectedGridSize = size },
                        modifier = Modifier.weight(1f),
                        accentColor = neonPink
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Filters - Game Type
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // No weight is passed here, so in the LazyRow each chip sizes to its label instead
                // of sharing the width.
                items(listOf("Classic", "Countdown")) { gameType ->
                    FilterChip(
                        text = gameType.uppercase(),
                        isSelected = selectedGameType == gameType,
                        onClick = { selectedGameType = gameType },
                        accentColor = neonPink
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // List 1: Global records or Personal Best, one entry per user
            val distinctGlobalRecords = globalRecords.groupBy { it.userId }.map { (_, userRecords) ->
                if (selectedGameType == "Countdown") userRecords.maxBy { it.time }
                else userRecords.minBy { it.time }
            }.sortedWith(if (selectedGameType == "Countdown") compareByDescending { it.time } else compareBy { it.time })

            // Rows come from distinctGlobalRecords: records are grouped by userId, and each user
            // keeps the max time for Countdown or the min otherwise. For example, one user's
            // Classic times "12.3" and "11.8" collapse to "11.8". The survivors are then sorted in
            // the same direction.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Items carry no key, so rows are identified by position in the list.
                items(distinctGlobalRecords) { player ->
                    LeaderboardRow(player = player, accentColor = neonCyan)
                }
            }

            // List 2: Local History (Only if guest)
            if (user == null || user!!.isAnonymous) {
                // This section appears when the user is null or anonymous. Both LazyColumns then
                // carry weight 1f and split the remaining height equally.
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    text = tr("YOUR LOCAL RECORDS", "TUS RÉCORDS LOCALES"),
                    color = neonCyan,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(16.dp))

                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Unlike the list above, local records are not reduced per user, so every
                    // matching run is shown.
                    items(filteredLocalRecords) { player ->
                        LeaderboardRow(player = player, accentColor = neonPink)
                    }
                }
            }
        }
    }
}

/**
 * A selected chip gets its accent for border and text over a 10% accent fill. An unselected one
 * gets a 30% white border on a transparent background.
 */
@Composable
fun FilterChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color
) {
    // The same colour also tints the label text below.
    val borderColor = if (isSelected) accentColor else Color.White.copy(alpha = 0.3f)
    val backgroundColor = if (isSelected) accentColor.copy(alpha = 0.1f) else Color.Transparent

    // The caller's modifier comes first, so weights apply to the outer box. padding is applied
    // after clickable, so the whole chip, including its horizontal padding, responds to taps.
    Box(
        modifier = modifier
            .height(40.dp)
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = borderColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shows one record as name, click and error summary, and time, with a faint divider under it.
 */
@Composable
fun LeaderboardRow(player: Player, accentColor: Color) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the name take the space left after the fixed-width summary and the
            // time.
            Text(
                text = player.name,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
            // The error part is added only when errors is above zero. For example, clicks 25 with
            // errors 2 gives "25 Clks (2 Err)", and errors 0 gives "25 Clks". The fixed 100dp
            // keeps this column aligned across rows.
            Text(
                text = "${player.clicks} Clks${if (player.errors > 0) " (${player.errors} Err)" else ""}",
                modifier = Modifier.width(100.dp),
                color = accentColor.copy(alpha = 0.6f),
                fontSize = 12.sp
            )
            // The time string is shown unformatted, and a monospace font keeps digits aligned
            // between rows.
            Text(
                text = player.time,
                color = accentColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
        Divider(color = Color.White.copy(alpha = 0.1f))
    }
}
