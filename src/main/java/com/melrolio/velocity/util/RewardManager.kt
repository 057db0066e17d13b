/*
 * Works out the coins for a finished match and sends them out with reason lines in English or
 * Spanish. evaluateMatchRewards adds a base amount for the target count and each newly unlocked
 * achievement's points. It then adds a podium bonus, found by comparing the player's time with the
 * best three other times on the repository's global leaderboard. The total and reasons are emitted
 * on rewardFlow and the total is also returned.
 */
package com.melrolio.velocity.util

import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.model.AchievementRegistry
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.RewardResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object RewardManager {
    /**
     * Built with default settings, so nothing is replayed: an emission while no one collects
     * rewardFlow is lost to later collectors, and emit suspends until current collectors receive
     * it.
     */
    private val _rewardFlow = MutableSharedFlow<RewardResult>()
    val rewardFlow: SharedFlow<RewardResult> = _rewardFlow.asSharedFlow()

    suspend fun evaluateMatchRewards(
        player: Player,
        newlyUnlockedAchievements: List<String>,
        repository: RecordRepository,
        lang: String
    ): Int {
        var totalCoins = 0
        val reasons = mutableListOf<String>()

        // 1. Baseline reward for any finished mission
        val baseReward = when (player.clicks) {
            10 -> 1
            25 -> 2
            50 -> 3
            else -> 1
        }
        totalCoins += baseReward
        reasons.add(tr(lang, "Mission complete (${player.clicks} targets): +$baseReward", "Misión completada (${player.clicks} objetivos): +$baseReward"))

        // 2. Achievement unlock rewards
        if (newlyUnlockedAchievements.isNotEmpty()) {
            var achievementTotal = 0
            for (id in newlyUnlockedAchievements) {
                val ach = AchievementRegistry.achievements.find { it.id == id }
                // An id not found in the registry still counts as 1 coin, so three unknown ids add
                // 3.
                achievementTotal += (ach?.rewardPoints ?: 1)
            }
            totalCoins += achievementTotal
            reasons.add(tr(lang, "Achievements: +$achievementTotal", "Logros: +$achievementTotal"))
        }

        // 3. World standings rewards (Top 3 global podium)
        val bestRecords = repository.getGlobalLeaderboard(
            player.clicks,
            player.gridSize,
            player.gameType,
            5L
        )
        // Fetching five rows and removing this player's own entries leaves at most three other
        // times, and possibly fewer.
        val top3PodiumTimes = bestRecords
            .filter { it.userId != player.userId }
            .take(3)
            .map { it.time }

        // In countdown mode a higher remaining time ranks better
        val isCountdown = player.gameType == "Countdown"
        // Empty podium slots get a time any real result matches or beats, so with no other records
        // the player takes 1st place.
        val fallbackStr = if (isCountdown) "00:00.00" else "99:59.99"
        // Times are compared as strings, so ranking holds only for the same zero-padded MM:SS.cc
        // layout. The first slot the player ties or beats wins: "00:14.00" against "00:12.00" and
        // "00:15.00" gives 2nd place and 3 coins.
        val podiumPositionNumber = listOf(
            Pair(1, top3PodiumTimes.getOrNull(0) ?: fallbackStr),
            Pair(2, top3PodiumTimes.getOrNull(1) ?: fallbackStr),
            Pair(3, top3PodiumTimes.getOrNull(2) ?: fallbackStr)
        ).firstOrNull { (_, t) ->
            if (isCountdown) player.time >= t else player.time <= t
        }?.first ?: 0

        if (podiumPositionNumber in 1..3) {
            val bonus = when (podiumPositionNumber) {
                1 -> 5
                2 -> 3
                3 -> 2
                else -> 0
            }
            if (bonus > 0) {
                totalCoins += bonus
                val desc = when (podiumPositionNumber) {
                    1 -> tr(lang, "1st Global Place: +$bonus", "1er puesto global: +$bonus")
                    2 -> tr(lang, "2nd Global Place: +$bonus", "2do puesto global: +$bonus")
                    3 -> tr(lang, "3rd Global Place: +$bonus", "3er puesto global: +$bonus")
                    else -> ""
                }
                reasons.add(desc)
            }
        }

        if (totalCoins > 0) {
            _rewardFlow.emit(RewardResult(totalCoins, reasons))
        }

        return totalCoins
    }

    private fun tr(lang: String, en: String, es: String): String {
        // Only the exact code "es" selects Spanish; any other value gives English.
        return if (lang == "es") es else en
    }
}
