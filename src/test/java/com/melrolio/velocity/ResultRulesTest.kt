/*
 * Checks achievement unlocks and coin rewards for finished rounds. evaluate wraps
 * AchievementManager.evaluateGameResult with a default profile and a winning snapshot, so each
 * test changes only the player, the before and after profiles, or the snapshot. Reward tests call
 * RewardManager.evaluateMatchRewards with a fresh repository. Their results show the base coins by
 * click count: 10 clicks pay 1, 25 pay 2 and 50 pay 3.
 */
package com.melrolio.velocity

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.firestore.FirebaseFirestore
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.util.AchievementManager
import com.melrolio.velocity.util.RewardManager
import com.melrolio.velocity.viewmodel.SessionAchievementSnapshot
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// What a finished round earns: AchievementManager.evaluateGameResult and RewardManager.evaluateMatchRewards.
@RunWith(AndroidJUnit4::class)
class ResultRulesTest {
    @get:Rule
    val host = HostRule()

    private val profile = UserProfile(uid = "pilot-1")

    /**
     * Passes the tapped count as a Long first, isWin and its negation third and fourth, and the
     * tapped list itself fifth.
     */
    private fun snapshot(isWin: Boolean = true, tapped: List<Int> = emptyList()) =
        SessionAchievementSnapshot(tapped.size.toLong(), 4_500, isWin, !isWin, tapped, 300)

    private fun evaluate(player: Player, after: UserProfile = profile, before: UserProfile = profile, snap: SessionAchievementSnapshot = snapshot()) =
        AchievementManager.evaluateGameResult(player, before, after, 14, 0, snap)

    @Test
    fun speedAndStreakUnlocksFollowTheRoundAndTheProfile() {
        // 04.50 on a Small grid with ten Classic clicks earns the speed and first-game unlocks,
        // but no streak unlock with the default profile.
        val fast = evaluate(Player(time = "00:04.50", clicks = 10, gridSize = "Small", gameType = "Classic"))
        assertTrue(fast.containsAll(listOf("speed_demon", "speed_small_grid_10", "novice_pilot")))
        assertFalse("streak_5" in fast)

        // streak_5 is already in the before profile, so it is not reported again. Only the new
        // streak_20 is.
        val streak = evaluate(
            Player(time = "00:08.00", clicks = 10, gridSize = "Medium", gameType = "Hardcore"),
            after = profile.copy(winStreak = 20, unlockedAchievements = listOf("streak_5")),
            before = profile.copy(unlockedAchievements = listOf("streak_5"))
        )
        assertTrue("streak_20" in streak)
        assertFalse("streak_5" in streak || "speed_demon" in streak)
    }

    @Test
    fun hackingNeedsTheFirstThirtyPadsInOrderOnABigGrid() {
        val big = Player(time = "00:20.00", clicks = 25, gridSize = "Big", gameType = "Hardcore")
        // Thirty-one taps whose first thirty are 0 to 29 in order pass despite the trailing 7. The
        // run 1 to 30 misses pad 0 and fails.
        assertTrue("hacking" in evaluate(big, snap = snapshot(tapped = (0..29).toList() + 7)))
        assertFalse("hacking" in evaluate(big, snap = snapshot(tapped = (1..30).toList())))
    }

    @Test
    fun lossKeepsProfileUnlocksButNoWinOnlyOne() {
        // A lost round that is fast enough for speed unlocks still returns only the profile-based
        // unlock reached by 1,000 lifetime pad clicks.
        val unlocked = evaluate(
            Player(time = "00:04.00", clicks = 10, gridSize = "Small", gameType = "Classic"),
            after = profile.copy(lifetimePadClicks = 1_000),
            snap = snapshot(isWin = false)
        )
        assertEquals(listOf("pad_clicks_1000"), unlocked)
    }

    /**
     * Each call builds a new in-memory database, so every reward check sees no local records.
     */
    private fun repository(): RecordRepository {
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        return RecordRepository(database.getPlayerDao(), FirebaseManager())
    }

    @Test
    fun baseRewardFollowsTheClicksAndFirstPlaceWithNoRivalsPaysFive() = runBlocking {
        // No record of any pilot stands for Chameleon on a Medium grid.
        val player = Player(time = "00:30.00", clicks = 25, gridSize = "Medium", gameType = "Chameleon", userId = "pilot-1")
        assertEquals(2 + 5, RewardManager.evaluateMatchRewards(player, emptyList(), repository(), "en"))
        // Fifty clicks raise the base to 3, and the one achievement id passed in adds 10 on top of
        // the first-place 5.
        assertEquals(3 + 5 + 10, RewardManager.evaluateMatchRewards(player.copy(clicks = 50), listOf("novice_pilot"), repository(), "en"))
    }

    @Test
    fun noPodiumBonusWhenSlowerThanThreeRivals() = runBlocking {
        val records = FirebaseFirestore.getInstance().collection("records")
        // Three faster rivals written straight to Firestore push the 10.00 run to fourth, so only
        // the base 1 coin for ten clicks is paid.
        listOf("00:09.00", "00:09.50", "00:09.90").forEachIndexed { i, time ->
            val rival = Player(name = "Rival $i", time = time, clicks = 10, gridSize = "Big", gameType = "Ghost", userId = "rival-$i")
            records.document(rival.id).set(rival)
        }
        val player = Player(time = "00:10.00", clicks = 10, gridSize = "Big", gameType = "Ghost", userId = "pilot-1")
        assertEquals(1, RewardManager.evaluateMatchRewards(player, emptyList(), repository(), "en"))
    }
}
