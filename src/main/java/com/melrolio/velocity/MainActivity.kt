/*
 * Runs the app's single activity: onCreate builds the sound system, Room database, Firebase
 * manager, records repository and two view models, then hands them to a Compose tree where one
 * remembered string picks the visible screen. When a round reaches FINISHED, a coroutine on the
 * activity's lifecycle scope combines the game view model's values with the stored profile, asks
 * AchievementManager and RewardManager for unlocks and coins, and writes one updated profile. Two
 * banner composables listen to those managers' flows and show each item for five seconds above
 * whatever screen is open. Music is paused and resumed with the activity's pause and resume
 * callbacks.
 */
package com.melrolio.velocity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room

import com.melrolio.velocity.data.audio.SoundManager
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.model.Achievement
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.RewardResult
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.ui.screens.AchievementsScreen
import com.melrolio.velocity.ui.screens.GameScreen
import com.melrolio.velocity.ui.screens.LeaderboardScreen
import com.melrolio.velocity.ui.screens.LoginScreen
import com.melrolio.velocity.ui.screens.ManualsScreen
import com.melrolio.velocity.ui.screens.MenuScreen
import com.melrolio.velocity.ui.screens.SettingsScreen
import com.melrolio.velocity.ui.screens.StoreScreen
import com.melrolio.velocity.ui.theme.deepSpace
import com.melrolio.velocity.ui.theme.neonCyan
import com.melrolio.velocity.ui.theme.neonPink
import com.melrolio.velocity.util.AchievementManager
import com.melrolio.velocity.util.RewardManager
import com.melrolio.velocity.util.LocalLanguage
import com.melrolio.velocity.util.tr
import com.melrolio.velocity.viewmodel.AuthViewModel
import com.melrolio.velocity.viewmodel.GameState
import com.melrolio.velocity.viewmodel.GameViewModel
import java.util.Calendar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the app's real parts (Room, Firebase, the records repository, both view models) and shows
 * one screen at a time, with the notification banners above it. Back, and every screen's back
 * button, return to the menu.
 */
class MainActivity : ComponentActivity() {
    /**
     * The database, Firebase manager and repository are locals captured by the factory lambdas. A
     * factory runs only when its view model does not yet exist in this activity's ViewModelStore.
     * After a configuration change, the view models therefore keep the objects they were first
     * built with, while screens such as LeaderboardScreen get the ones built in this call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent and before the onResume that follows every onCreate, so the music
        // calls there come after this one.
        SoundManager.init(this)
        val database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "velocity.db").build()
        val firebaseManager = FirebaseManager()
        val repository = RecordRepository(database.getPlayerDao(), firebaseManager)
        // `by viewModels` is lazy, so neither view model is created until setContent first reads
        // it.
        val gameViewModel: GameViewModel by viewModels { viewModelFactory { initializer { GameViewModel(repository) } } }
        val authViewModel: AuthViewModel by viewModels { viewModelFactory { initializer { AuthViewModel(firebaseManager) } } }

        setContent {
            val user by authViewModel.user.collectAsState()
            val profile by authViewModel.profile.collectAsState()
            val isEmailVerified by authViewModel.isEmailVerified.collectAsState()
            // Held with plain remember, so a recreated activity starts again at "menu". Any value
            // not matched in the when below also draws the menu.
            var screen by remember { mutableStateOf("menu") }
            val toMenu = { screen = "menu" }
            // Resets the game before switching, so the next visit to "game" does not pick up the
            // finished round's state.
            val finishGame = { gameViewModel.resetGame(); toMenu() }
            // The game follows the profile's own settings when they load or change, and keeps its
            // current choice (a game of the week, say) when only stats or coins change.
            val gameSettings = profile?.run { listOf(targetClicks, gridSize, gameType, selectedTileId, selectedShape, selectedThemeId, isGhostEnabled) }
            // The key is a list, so it compares its seven values one by one. If only coins go from
            // 10 to 15, the list stays equal and the effect does not restart. While the profile is
            // null the key is null and the let does nothing.
            LaunchedEffect(gameSettings) { profile?.let(gameViewModel::loadFromProfile) }
            // On the menu the handler is disabled, so system back falls through to the activity's
            // default. In a game, back also resets the game through finishGame.
            BackHandler(enabled = screen != "menu", onBack = if (screen == "game") finishGame else toMenu)

            // With no profile loaded, screens read "en" as the language.
            CompositionLocalProvider(LocalLanguage provides (profile?.language ?: "en")) {
                Box(Modifier.fillMaxSize()) {
                    when (screen) {
                        "game" -> {
                            // Collected only while the game screen is in the composition, so
                            // rounds are tracked only from here.
                            val gameState by gameViewModel.gameState.collectAsState()
                            // Once per finished round, a RETRY included: the profile's stats, then
                            // achievements and coins. Outlives the screen, so EXIT loses nothing.
                            LaunchedEffect(gameState) {
                                if (gameState == GameState.FINISHED) lifecycleScope.launch {
                                    // The snapshot and mode are read before any profile update, so
                                    // they describe the round that just ended.
                                    val snap = gameViewModel.snapshotForAchievements()
                                    val mode = gameViewModel.gameType.value
                                    // With no profile yet, a default one is built from the uid
                                    // (empty without a user) and the current settings. It is
                                    // pushed through updateProfile, and `also` returns that same
                                    // object as the baseline.
                                    val before = authViewModel.profile.value ?: UserProfile(
                                        uid = user?.uid ?: "", targetClicks = gameViewModel.targetClicks.value,
                                        gridSize = gameViewModel.gridSize.value, gameType = mode
                                    ).also(authViewModel::updateProfile)
                                    // Only wins reach onGameFinished. The profile is then read
                                    // again, so the stats added below start from whatever it holds
                                    // after that call, or from before if it is still null.
                                    if (snap.isWin) authViewModel.onGameFinished(mode)
                                    val counted = authViewModel.profile.value ?: before
                                    // The record carries the name from before and the time,
                                    // clicks, grid, mode and errors the game view model holds at
                                    // this moment.
                                    val record = Player(
                                        name = before.displayName, time = gameViewModel.currentTime.value,
                                        clicks = gameViewModel.targetClicks.value, gridSize = gameViewModel.gridSize.value,
                                        gameType = mode, errors = gameViewModel.errors.value, userId = user?.uid ?: ""
                                    )
                                    // The grand master's 90 combinations leave Countdown out.
                                    val combination = "$mode|${record.gridSize}|${record.clicks}"
                                    // For example, a win on grid 4 with 30 clicks in mode m gives
                                    // "m|4|30". It is recorded only if m is listed in
                                    // AchievementRegistry.allModes and is not Countdown.
                                    val countsCombination = snap.isWin && mode != "Countdown" && mode in AchievementRegistry.allModes
                                    // Pad taps and play time are added on every round, won or
                                    // lost. The streak goes 3 to 4 on a win and drops to 0 on a
                                    // loss. distinct keeps the mode and combination lists free of
                                    // duplicates, so a second win in the same mode adds nothing.
                                    val after = counted.copy(
                                        lifetimePadClicks = counted.lifetimePadClicks + snap.padTaps,
                                        totalPlayTimeMs = counted.totalPlayTimeMs + snap.playTimeMs,
                                        winStreak = if (snap.isWin) counted.winStreak + 1 else 0,
                                        modesWonOnce = if (snap.isWin) (counted.modesWonOnce + mode).distinct() else counted.modesWonOnce,
                                        wonCombinations = if (countsCombination) (counted.wonCombinations + combination).distinct() else counted.wonCombinations
                                    )
                                    // The hour and minute come from the device's default time zone
                                    // when this coroutine runs, right after the round finishes.
                                    val now = Calendar.getInstance()
                                    // Receives both the before and after profiles plus the
                                    // snapshot. Its unlocks are merged into the profile below.
                                    val unlocked = AchievementManager.evaluateGameResult(
                                        record, before, after, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), snap
                                    )
                                    // Only wins earn coins, and a loss adds 0. The reward call
                                    // gets the updated profile's language.
                                    val coins = if (snap.isWin) RewardManager.evaluateMatchRewards(record, unlocked, repository, after.language) else 0
                                    // One write holds the stats, the merged unlocks (distinct, so
                                    // repeats add nothing) and the new coin total. Since it is
                                    // copied from counted, fields changed on the profile after
                                    // counted was read are not carried over.
                                    authViewModel.updateProfile(
                                        after.copy(unlockedAchievements = (after.unlockedAchievements + unlocked).distinct(), coins = after.coins + coins)
                                    )
                                }
                            }
                            // isEmailProvider is true only when a signed-in user has a provider
                            // with id "password". A null user gives null, and `== true` turns that
                            // into false.
                            GameScreen(
                                viewModel = gameViewModel,
                                userId = user?.uid ?: "",
                                userName = profile?.displayName ?: "",
                                isEmailVerified = isEmailVerified,
                                isEmailProvider = user?.providerData?.any { it.providerId == "password" } == true,
                                onFinish = finishGame
                            )
                        }
                        "records" -> LeaderboardScreen(repository, authViewModel, onBackClicked = toMenu)
                        "personal" -> LeaderboardScreen(
                            repository, authViewModel, initialIsPersonal = true, showModeToggle = false, onBackClicked = toMenu
                        )
                        "achievements" -> AchievementsScreen(authViewModel, onBackClicked = toMenu)
                        "login" -> LoginScreen(authViewModel, onBackClicked = toMenu)
                        "settings" -> SettingsScreen(authViewModel, gameViewModel, onBackClicked = toMenu)
                        "manuals" -> ManualsScreen(onBackClicked = toMenu)
                        "store" -> StoreScreen(authViewModel, onBackClicked = toMenu)
                        else -> MenuScreen(
                            authViewModel = authViewModel,
                            gameViewModel = gameViewModel,
                            onPlayClicked = { screen = "game" },
                            onRecordsClicked = { screen = "records" },
                            onPersonalRecordsClicked = { screen = "personal" },
                            onAchievementsClicked = { screen = "achievements" },
                            onLoginClicked = { screen = "login" },
                            onSettingsClicked = { screen = "settings" },
                            onManualsClicked = { screen = "manuals" },
                            onStoreClicked = { screen = "store" }
                        )
                    }
                    // The banners are drawn after the screen inside the same Box, so they sit on
                    // top of it.
                    AchievementNotificationBanner()
                    RewardNotificationBanner()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        SoundManager.pauseMusic()
    }

    override fun onResume() {
        super.onResume()
        SoundManager.resumeMusic()
    }
}

/**
 * Shows each achievement from AchievementManager's flow as a sliding card for five seconds. The
 * collector handles one item at a time, so the next achievement is not taken until the 5000 ms
 * display and the 500 ms pause that lets the exit animation finish have both passed.
 */
@Composable
fun AchievementNotificationBanner() {
    var currentAchievement by remember { mutableStateOf<Achievement?>(null) }
    var isVisible by remember { mutableStateOf(false) }
    val currentLang = LocalLanguage.current

    LaunchedEffect(Unit) {
        AchievementManager.achievementUnlockedFlow.collect { achievement ->
            currentAchievement = achievement
            isVisible = true
            delay(5000)
            isVisible = false
            delay(500)
        }
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp).padding(top = 16.dp),
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
    ) {
        // currentAchievement is null only before the first emission, when the card is hidden
        // anyway. The card also keeps its last value while sliding out.
        val achievement = currentAchievement ?: return@AnimatedVisibility
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(12.dp), ambientColor = neonPink)
                .background(deepSpace.copy(alpha = 0.95f), RoundedCornerShape(12.dp))
                .border(2.dp, neonPink, RoundedCornerShape(12.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = achievement.icon,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = neonPink
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Only the exact code "es" gets Spanish text. Any other language shows English.
                Text(
                    text = if (currentLang == "es") "¡LOGRO DESBLOQUEADO!" else "ACHIEVEMENT UNLOCKED!",
                    color = neonCyan,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = if (currentLang == "es") achievement.nameEs else achievement.nameEn,
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Follows the achievement banner's pattern for RewardManager's flow, with the same five-second
 * display and half-second gap. Its 100 dp top padding places it lower, so both cards can be seen
 * at once.
 */
@Composable
fun RewardNotificationBanner() {
    var currentReward by remember { mutableStateOf<RewardResult?>(null) }
    var isVisible by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        RewardManager.rewardFlow.collect { reward ->
            currentReward = reward
            isVisible = true
            delay(5000)
            isVisible = false
            delay(500)
        }
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp).padding(top = 100.dp),
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
    ) {
        val reward = currentReward ?: return@AnimatedVisibility
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(12.dp), ambientColor = Color.Yellow)
                .background(deepSpace.copy(alpha = 0.95f), RoundedCornerShape(12.dp))
                .border(2.dp, Color.Yellow, RoundedCornerShape(12.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.MonetizationOn,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = Color.Yellow
            )
            Spacer(Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = tr("+${reward.totalCoins} Coins", "+${reward.totalCoins} Monedas"),
                    color = Color.Yellow,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // One line per reason under the coin total. An empty list shows the total alone.
                reward.reasons.forEach { reason ->
                    Text(
                        text = reason,
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
