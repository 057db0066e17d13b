/*
 * Runs rounds through a GameViewModel built by hand on an in-memory Room database and a
 * FirebaseManager, with no activity launched. Helpers start a mode and idle past the pre-round
 * count, find a pad to miss, convert displayed times to milliseconds and read the local records.
 * Tests tap pads with onButtonClicked and idle the clock to check misses, locks, bombs, time
 * penalties, start cancelling, time-outs and saving.
 */
package com.melrolio.velocity

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.data.local.database.AppDatabase
import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.viewmodel.GameState
import com.melrolio.velocity.viewmodel.GameViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// The rules a round rests on, through GameViewModel with its real RecordRepository.
@RunWith(AndroidJUnit4::class)
class GameRulesTest {
    @get:Rule
    val host = HostRule()

    private lateinit var repository: RecordRepository
    private lateinit var game: GameViewModel

    @Before
    fun setUp() {
        val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        repository = RecordRepository(database.getPlayerDao(), FirebaseManager())
        game = GameViewModel(repository)
    }

    private fun start(mode: String) {
        game.setGameType(mode)
        game.startGame()
        idleFor(3_100)
    }

    /**
     * Picks the first of the nine pad indices that is neither lit nor an overload bomb, so tapping
     * it is a plain miss.
     */
    private fun missIndex() = (0 until 9).first { it !in game.selectedButtonIndices.value && it !in game.overloadPads.value }

    /**
     * Parses mm:ss.cc into milliseconds. For example, 00:07.25 gives 0 × 60,000 + 7 × 1,000 + 25 ×
     * 10 = 7,250.
     */
    private fun millis(time: String) = time.split(":", ".").let { it[0].toLong() * 60_000 + it[1].toLong() * 1_000 + it[2].toLong() * 10 }

    private fun localRecords() = runBlocking { repository.localRecords.first() }

    @Test
    fun classicMissCostsNoErrorButLocksTapsFor400Ms() {
        start("Classic")
        val target = game.selectedButtonIndices.value.first()
        game.onButtonClicked(missIndex())
        // Tapped right after the miss, the lit pad is ignored because of the lock. After 400 ms
        // the same tap counts.
        game.onButtonClicked(target)
        assertEquals(0, game.errors.value)
        assertEquals(0, game.clicksDone.value)
        idleFor(400)
        game.onButtonClicked(target)
        assertEquals(1, game.clicksDone.value)
    }

    @Test
    fun missInOtherModesCostsAnErrorAndRestartsASequence() {
        start("Hardcore")
        game.onButtonClicked(missIndex())
        assertEquals(1, game.errors.value)

        start("Sequence")
        val sequence = game.sequenceTarget.value
        game.onButtonClicked(sequence[0])
        assertEquals(1, game.sequenceProgress.value)
        // Any pad other than the second step breaks the sequence. It costs an error, resets
        // progress to 0 and shows only the first step again.
        game.onButtonClicked((0 until 9).first { it != sequence[1] })
        assertEquals(1, game.errors.value)
        assertEquals(0, game.sequenceProgress.value)
        assertEquals(setOf(sequence[0]), game.selectedButtonIndices.value)
    }

    @Test
    fun tappingAnOverloadBombClearsItWithoutCountingAClick() {
        start("Overload")
        // Taps lit pads until a bomb appears, and the 20 ms idle gives the game time to place one.
        while (game.overloadPads.value.isEmpty()) {
            game.onButtonClicked(game.selectedButtonIndices.value.first())
            idleFor(20)
        }
        val clicks = game.clicksDone.value
        val bomb = game.overloadPads.value.first()
        game.onButtonClicked(bomb)
        assertTrue(bomb !in game.overloadPads.value)
        assertEquals(clicks, game.clicksDone.value)
        assertEquals(0, game.errors.value)
    }

    @Test
    fun countdownMissCostsTwoSecondsAndAnError() {
        start("Countdown")
        idleFor(100)
        val before = millis(game.currentTime.value)
        game.onButtonClicked(missIndex())
        idleFor(20)
        assertEquals(1, game.errors.value)
        // Countdown time runs down, so the penalty shows as the remaining time falling by 2,000
        // ms. The 100 ms of slack covers the 20 ms idle and the ticks.
        assertTrue(before - millis(game.currentTime.value) in 2_000..2_100)
    }

    @Test
    fun leavingOrStartingAgainDuringTheCountdownStartsNoEarlierRound() {
        // 1.5 s plus 2 s passes the 3.1 s the other tests wait for, yet after a reset the state
        // must stay IDLE.
        game.startGame()
        idleFor(1_500)
        game.resetGame()
        idleFor(2_000)
        assertEquals(GameState.IDLE, game.gameState.value)

        game.startGame()
        idleFor(1_500)
        // The second start at 1.5 s restarts the count. At 3.5 s overall, only 2 s after it, the
        // state is still IDLE. 1.1 s later, 3.1 s after it, the round is PLAYING.
        game.startGame()
        idleFor(2_000)
        assertEquals(GameState.IDLE, game.gameState.value)
        idleFor(1_100)
        assertEquals(GameState.PLAYING, game.gameState.value)
    }

    @Test
    fun timeOutEndsTheRoundAsFailedAndSavesNothing() {
        start("Classic")
        // With nothing tapped, the round must time out within 7.1 s.
        idleFor(7_100)
        assertEquals(GameState.FINISHED, game.gameState.value)
        assertTrue(game.isTimeOut.value)
        game.uploadResult("pilot-1", "Ana")
        idleFor(100)
        assertEquals(emptyList<Any>(), localRecords())
    }

    @Test
    fun wonRoundSavesExactlyOneRecordEvenWhenUploadedTwice() {
        game.startGame()
        game.playRound()
        assertNotEquals("00:00.00", game.currentTime.value)
        // The second uploadResult must not add a record. The extra 100 ms after the first record
        // appears gives any duplicate time to land before counting.
        game.uploadResult("pilot-1", "Ana")
        game.uploadResult("pilot-1", "Ana")
        waitUntil { localRecords().isNotEmpty() }
        idleFor(100)
        val records = localRecords()
        assertEquals(1, records.size)
        assertEquals(listOf("Ana", "Classic", "Small"), records.map { listOf(it.name, it.gameType, it.gridSize) }.single())
        assertEquals(10, records.single().clicks)
    }
}
