/*
 * Decides which achievement ids a finished game or a tile purchase newly earns, by checking the
 * player's result, a session snapshot and the updated profile against fixed thresholds. Each
 * public evaluator takes the before-profile's unlocked ids as a set of ids never to return again.
 * It collects new ids through unlock, which skips duplicates. It then posts each new id's
 * Achievement to a shared flow from a background coroutine and returns the list. Notifications go
 * only to collectors already subscribed when they are emitted.
 */
package com.melrolio.velocity.util

import com.melrolio.velocity.model.Achievement
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.viewmodel.SessionAchievementSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// MANAGER FOR UNLOCKING ACHIEVEMENTS BASED ON GAME RESULTS AND PROFILE CHANGES.
object AchievementManager {
    /**
     * Created with no replay and no buffer, so an emission with no collector is dropped, and emit
     * suspends until every current collector has taken the value; that is why emission runs inside
     * scope.launch.
     */
    private val _achievementUnlockedFlow = MutableSharedFlow<Achievement>()
    val achievementUnlockedFlow: SharedFlow<Achievement> = _achievementUnlockedFlow.asSharedFlow()
    /**
     * Nothing here cancels this scope, so launched notifications run on the Default dispatcher
     * independently of any caller's lifecycle.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    // PARSE TIME FROM "MM:SS.H" to milliseconds for easier comparisons
    private fun parseElapsedMs(time: String): Long {
        // Splitting on both ':' and '.' turns "01:23.45" into ["01", "23", "45"], which gives
        // 60000 + 23000 + 450 = 83450 ms.
        val parts = time.split(":", ".")
        // A malformed time maps to Long.MAX_VALUE, so it fails every time-limit and
        // under-N-seconds check below.
        if (parts.size != 3) return Long.MAX_VALUE
        // A non-numeric part counts as zero instead of rejecting the whole time; the hundredths
        // are scaled by 10 to milliseconds.
        val min = parts[0].toLongOrNull() ?: 0L
        val sec = parts[1].toLongOrNull() ?: 0L
        val hund = parts[2].toLongOrNull() ?: 0L
        return (min * 60_000) + (sec * 1_000) + (hund * 10)
    }

    // EVALUATE ALL GAME RESULTS TO UNLOCK ACHIEVEMENTS
    fun evaluateGameResult(
        player: Player,
        profileBefore: UserProfile,
        profileAfter: UserProfile,
        finishHour: Int,
        finishMinute: Int,
        snap: SessionAchievementSnapshot
    ): List<String> {
        val newlyUnlockedIds = mutableListOf<String>()
        // Ids held before this game are never returned again, even if their condition still holds.
        val alreadyUnlocked = profileBefore.unlockedAchievements.toSet()
        val elapsedMs = parseElapsedMs(player.time)
        val thirtyMinMs = 30L * 60 * 1000

        // The per-click time budget depends on grid size, and any unrecognised size uses the
        // Medium value.
        val perClickForLimit = when (player.gridSize) {
            "Small" -> 700L
            "Medium" -> 900L
            "Big" -> 1100L
            else -> 900L
        }
        // For example, 25 clicks on a Big grid gives 25 * 1100 = 27500 ms.
        val currentLimitMs = player.clicks * perClickForLimit

        // 1. UNIQUE CONDITIONS, WIN OR LOSE
        // HACKING: ON A BIG GRID, FIRST 30 TAPS ARE PADS 0-29 IN ORDER
        if (player.gridSize == "Big" && snap.tappedIndices.size >= 30) {
            val hackingSequence = (0..29).toList()
            // This is exact list equality, so any earlier mistap or a different first pad breaks
            // the sequence.
            if (snap.tappedIndices.take(30) == hackingSequence) {
                unlock(alreadyUnlocked, newlyUnlockedIds, "hacking")
            }
        }
        // EMPANAO UNLOCK CHECK: WIN AFTER WAITING AT LEAST 70% OF THE TIME LIMIT BEFORE THE FIRST TAP
        if (snap.firstTapDelayMs >= currentLimitMs * 0.7 && snap.isWin) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "empanao")
        }

        // 2. WIN CHECKS
        if (elapsedMs >= (currentLimitMs - 500) && elapsedMs <= currentLimitMs && snap.isWin) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "por_poco")
        }

        // 3. GLOBAL PROFILE CHECKS
        if (profileAfter.lifetimePadClicks >= 1000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "pad_clicks_1000")
        }
        if (profileAfter.lifetimePadClicks >= 5000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "pad_clicks_5000")
        }
        if (profileAfter.lifetimePadClicks >= 10000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "pad_clicks_10000")
        }
        val oneHourMs = 60L * 60 * 1000
        if (profileAfter.totalPlayTimeMs >= thirtyMinMs) unlock(
            alreadyUnlocked,
            newlyUnlockedIds,
            "playtime_30"
        )
        if (profileAfter.totalPlayTimeMs >= oneHourMs) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "playtime_60")
        }
        if (profileAfter.gamesCompleted >= 5) unlock(
            alreadyUnlocked,
            newlyUnlockedIds,
            "games_5"
        )
        if (profileAfter.gamesCompleted >= 20) {

            unlock(alreadyUnlocked, newlyUnlockedIds, "games_20")
        }
        if (profileAfter.gamesCompleted >= 50) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "games_50")
        }
        if (profileAfter.winStreak >= 5) unlock(
            alreadyUnlocked,
            newlyUnlockedIds,
            "streak_5"
        )
        if (profileAfter.winStreak >= 20) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "streak_20")
        }
        if (profileAfter.winStreak >= 50) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "streak_50")
        }
        // If allModes were empty, all would return true and grant this at once.
        val wonAll = AchievementRegistry.allModes.all { profileAfter.modesWonOnce.contains(it) }
        if (wonAll) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "all_modes_master")
        }

        if (profileAfter.wonCombinations.size >= 90) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "ultimate_completionist")
        }
        // THE REMAINING CHECKS REQUIRE A WIN
        if (!snap.isWin) {
            emitNotifications(newlyUnlockedIds)
            return newlyUnlockedIds
        }

        // Hour 5 or 6 counts as early bird, and hours 0 to 4 count as night owl, using the hour
        // the caller passes in.
        if (finishHour in 5..6) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "early_bird")
        }
        if (finishHour in 0..<5) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "night_owl")
        }

        // SPEED DEMON: WIN A 10 CLICKS GAME IN 5 SECONDS OR LESS
        if (player.clicks == 10 && elapsedMs <= 5000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "speed_demon")
        }

        if (player.clicks == 25 && elapsedMs < 12000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "speed_blitz_25")
        }

        // SPEED BLITZ 50: WIN A 50 CLICKS GAME IN UNDER 25 SECONDS
        if (player.clicks == 50 && elapsedMs < 25000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "speed_blitz_50")
        }

        // FASTEST 10: WIN 10 CLICKS SMALL GRID IN UNDER 7 SECONDS
        if (player.gridSize == "Small" && player.clicks == 10 && elapsedMs < 7000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "speed_small_grid_10")
        }

        // PRO BLITZ: WIN 25 CLICKS BIG GRID IN UNDER 16 SECONDS
        if (player.gridSize == "Big" && player.clicks == 25 && elapsedMs < 16000L) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "speed_big_grid_25")
        }

        if (player.clicks >= 10 && player.gameType == "Classic") {
            unlock(alreadyUnlocked, newlyUnlockedIds, "novice_pilot")
        }
        if (player.errors == 0) {
            // FLAWLESS VICTORY: WIN ANY 50 OR HIGHER CLICK GAME WITHOUT ERRORS
            if (player.clicks >= 50) {
                unlock(alreadyUnlocked, newlyUnlockedIds, "flawless_victory")
            }

            if (player.gameType == "Hardcore" && player.gridSize == "Big" && player.clicks >= 25) {
                unlock(alreadyUnlocked, newlyUnlockedIds, "hardcore_survivor")
            }
            // There is no else branch, so game types not listed earn no perfect achievement here.
            when (player.gameType) {
                "Synchrony" -> unlock(
                    alreadyUnlocked,
                    newlyUnlockedIds,
                    "synchrony_perfect"
                )

                "Countdown" -> unlock(
                    alreadyUnlocked,
                    newlyUnlockedIds,
                    "countdown_perfect"
                )

                "Chameleon" -> unlock(
                    alreadyUnlocked,
                    newlyUnlockedIds,
                    "chameleon_perfect"
                )

                "Destroyer" -> unlock(
                    alreadyUnlocked,
                    newlyUnlockedIds,
                    "destroyer_perfect"
                )

                "Ghost" -> unlock(alreadyUnlocked, newlyUnlockedIds, "ghost_perfect")
                "Illusionist" -> unlock(alreadyUnlocked, newlyUnlockedIds, "mind_reader")
                "Overload" -> unlock(alreadyUnlocked, newlyUnlockedIds, "bomb_defuser")
                "Sequence" -> unlock(alreadyUnlocked, newlyUnlockedIds, "sequence_perfect")
                "Chaser" -> unlock(alreadyUnlocked, newlyUnlockedIds, "chaser_perfect")
            }
        }
        // Unlike hardcore_survivor, this one does not require zero errors, so an error-free run of
        // this kind unlocks both.
        if (player.gameType == "Hardcore" && player.gridSize == "Big" && player.clicks >= 25) {
            unlock(alreadyUnlocked, newlyUnlockedIds, "hardcore_big_25")
        }
        emitNotifications(newlyUnlockedIds)
        return newlyUnlockedIds
    }
    private fun unlock(
        alreadyUnlocked: Set<String>,
        newlyUnlockedIds: MutableList<String>,
        id: String
    ) {
        // Checking the pending list as well keeps an id from being added twice when two conditions
        // name it.
        if (!alreadyUnlocked.contains(id) && !newlyUnlockedIds.contains(id)) {
            newlyUnlockedIds.add(id)
        }
    }
    // EVALUATE PURCHASES TO UNLOCK RELATED ACHIEVEMENTS
    fun evaluatePurchases(profileBefore: UserProfile, profileAfter: UserProfile): List<String> {
        val newlyUnlockedIds = mutableListOf<String>()
        val alreadyUnlocked = profileBefore.unlockedAchievements.toSet()
        val count = profileAfter.purchasedTiles.size
        if (count >= 3) unlock(alreadyUnlocked, newlyUnlockedIds, "purchased_tiles_3")
        if (count >= 6) unlock(alreadyUnlocked, newlyUnlockedIds, "purchased_tiles_6")
        if (count >= 12) unlock(alreadyUnlocked, newlyUnlockedIds, "purchased_tiles_12")

        // The new ids and the old ids do not overlap, because unlock excludes old ids, so the
        // combined size counts distinct ids.
        checkAllAchievementsMaster(newlyUnlockedIds + alreadyUnlocked)?.let {
            newlyUnlockedIds.add(it)
        }
        emitNotifications(newlyUnlockedIds)
        return newlyUnlockedIds
    }
    private fun emitNotifications(ids: List<String>) {
        ids.forEach { id -> emitManualNotification(id) }
    }

    // EMIT MANUAL NOTIFICATION FOR AN ACHIEVEMENT
    fun emitManualNotification(id: String) {
        // Ids missing from the registry are skipped without notice; each emission runs in its own
        // coroutine, so notifications from one call may arrive in any order.
        AchievementRegistry.achievements.find { it.id == id }?.let { achievement ->
            scope.launch {
                _achievementUnlockedFlow.emit(achievement)
            }
        }
    }

    /**
     * The master id must be absent, and the list must hold at least every other registry entry.
     * With 40 registered achievements, 39 ids are enough. The count is taken from the list size,
     * so duplicates would inflate it.
     */
    fun checkAllAchievementsMaster(currentUnlocked: List<String>): String? {
        val masterId = "all_achievements_master"
        if (currentUnlocked.contains(masterId)) return null
        val totalNeeded = AchievementRegistry.achievements.size - 1
        return if (currentUnlocked.size >= totalNeeded) masterId else null
    }
}
