/*
 * Runs a timed tile-tapping game with several modes and exposes everything the screen draws as
 * read-only StateFlows backed by private mutable ones. startGame resets the session and plays a
 * three-second countdown. It then sets a time budget, launches a 10 ms timer loop and a 50 ms
 * mechanics loop that both run only while the state is PLAYING, and calls nextRound to place the
 * first targets. Each tap goes through onButtonClicked, which advances the round and calls
 * nextRound again until the click target is met. Penalties move startTimeMillis backward, so they
 * raise the elapsed time that both the display and the timeout use. A result can be saved through
 * the repository once per session unless the run timed out.
 */
package com.melrolio.velocity.viewmodel

import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrolio.velocity.data.repository.RecordRepository
import com.melrolio.velocity.model.GameTheme
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.ThemeRegistry
import com.melrolio.velocity.model.TileRegistry
import com.melrolio.velocity.model.TileSkin
import com.melrolio.velocity.model.UserProfile
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds the repository only to save records and rename players; all game state lives in memory.
 */
class GameViewModel(private val repository: RecordRepository) : ViewModel() {

    /**
     * Gates everything: the timer and mechanics loops spin only while this is PLAYING, and
     * onButtonClicked ignores taps in any other state.
     */
    private val _gameState = MutableStateFlow(GameState.IDLE)
    val gameState: StateFlow<GameState> = _gameState

    /**
     * Counts 3, 2, 1 a second apart during startGame and is 0 otherwise.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown

    /**
     * Shows elapsed time, or remaining time in Countdown mode, as mm:ss.hh from formatTime;
     * uploadResult treats the initial "00:00.00" as no result.
     */
    private val _currentTime = MutableStateFlow("00:00.00")
    val currentTime: StateFlow<String> = _currentTime

    private val _selectedButtonIndex = MutableStateFlow(-1)
    val selectedButtonIndex: StateFlow<Int> = _selectedButtonIndex

    private val _clicksDone = MutableStateFlow(0)
    val clicksDone: StateFlow<Int> = _clicksDone

    /**
     * Read only when startGame begins; a change during play does not affect the running session,
     * which uses totalClicksRequired.
     */
    private val _targetClicks = MutableStateFlow(10)
    val targetClicks: StateFlow<Int> = _targetClicks

    /**
     * Selects both the tile count (Small 9, Medium 16, Big 25) and the time allowed per click; any
     * other value falls back to 9 tiles and 900 ms.
     */
    private val _gridSize = MutableStateFlow("Small")
    val gridSize: StateFlow<String> = _gridSize

    /**
     * Compared as a plain string throughout; an unrecognized name gets Classic-style targets but
     * not Classic's miss lockout, since its misses fall into the penalizing branch.
     */
    private val _gameType = MutableStateFlow("Classic")
    val gameType: StateFlow<String> = _gameType

    private val _errors = MutableStateFlow(0)
    val errors: StateFlow<Int> = _errors

    /**
     * The tiles to tap this round; a round ends when the set empties, except in Sequence and
     * Memory, where it holds only the current step.
     */
    private val _selectedButtonIndices = MutableStateFlow<Set<Int>>(emptySet())
    val selectedButtonIndices: StateFlow<Set<Int>> = _selectedButtonIndices

    /**
     * Decoy tile in Illusionist mode, -1 when there is none.
     */
    private val _distractionIndex = MutableStateFlow(-1)
    val distractionIndex: StateFlow<Int> = _distractionIndex

    /**
     * Destroyer decoy tiles mapped to their tint; tapping one counts as a miss.
     */
    private val _destroyerDistractions = MutableStateFlow<Map<Int, Color>>(emptyMap())
    val destroyerDistractions: StateFlow<Map<Int, Color>> = _destroyerDistractions

    /**
     * Tile to flash as wrong for about 200 ms, -1 when none.
     */
    private val _errorIndex = MutableStateFlow(-1)
    val errorIndex: StateFlow<Int> = _errorIndex

    /**
     * Steps of the current Sequence or Memory round; _sequenceProgress is the index of the step
     * now held in _selectedButtonIndices.
     */
    private val _sequenceTarget = MutableStateFlow<List<Int>>(emptyList())
    val sequenceTarget: StateFlow<List<Int>> = _sequenceTarget

    private val _sequenceProgress = MutableStateFlow(0)
    val sequenceProgress: StateFlow<Int> = _sequenceProgress

    /**
     * A new timestamp is written whenever the sequence should be shown again: at round start and
     * after a miss resets progress.
     */
    private val _sequencePreviewTrigger = MutableStateFlow(0L)
    val sequencePreviewTrigger: StateFlow<Long> = _sequencePreviewTrigger

    /**
     * Overload bombs; tapping one removes it at no cost, while leaving any up for over 2000 ms is
     * penalized by the mechanics loop.
     */
    private val _overloadPads = MutableStateFlow<Set<Int>>(emptySet())
    val overloadPads: StateFlow<Set<Int>> = _overloadPads

    private val _chameleonTargetColor = MutableStateFlow(Color.Green)
    val chameleonTargetColor: StateFlow<Color> = _chameleonTargetColor

    /**
     * In Chameleon mode the target tile holds _chameleonTargetColor and the other entries hold
     * different palette colors.
     */
    private val _chameleonColors = MutableStateFlow<Map<Int, Color>>(emptyMap())
    val chameleonColors: StateFlow<Map<Int, Color>> = _chameleonColors

    /**
     * Set to the current time at game start and at each round start when ghost is enabled or the
     * mode is Ghost.
     */
    private val _ghostTriggerTimestamp = MutableStateFlow(0L)
    val ghostTriggerTimestamp: StateFlow<Long> = _ghostTriggerTimestamp

    /**
     * True once the budget runs out; it makes snapshotForAchievements report a loss and blocks
     * uploadResult.
     */
    private val _isTimeOut = MutableStateFlow(false)
    val isTimeOut: StateFlow<Boolean> = _isTimeOut

    private val _selectedSkin = MutableStateFlow(TileRegistry.getSkin("default"))
    val selectedSkin: StateFlow<TileSkin> = _selectedSkin

    private val _selectedShape = MutableStateFlow("Square")
    val selectedShape: StateFlow<String> = _selectedShape

    private val _selectedTheme = MutableStateFlow(ThemeRegistry.getTheme("classic"))
    val selectedTheme: StateFlow<GameTheme> = _selectedTheme

    private val _isGhostEnabled = MutableStateFlow(false)
    val isGhostEnabled: StateFlow<Boolean> = _isGhostEnabled

    /**
     * Set before the save is launched so a second uploadResult call in the same session is
     * ignored; cleared by startGame and resetGame.
     */
    private var isResultUploaded = false

    /**
     * Copy of _targetClicks taken in startGame; nextRound ends the game when _clicksDone reaches
     * it.
     */
    private var totalClicksRequired = 10

    /**
     * Not the true start: every penalty subtracts from it, so now minus startTimeMillis already
     * includes penalty time.
     */
    private var startTimeMillis: Long = 0
    private var timerJob: Job? = null
    private var mechanicsJob: Job? = null
    private var countdownJob: Job? = null
    
    /**
     * Time budget in ms, set after the countdown; for example, 10 clicks on Big gives 10 × 1100 =
     * 11000 ms.
     */
    private var initialTimeMs: Long = 0
    /**
     * When the current bombs appeared; checked again after the penalty delay to tell whether a new
     * round replaced them.
     */
    private var overloadSpawnTime: Long = 0
    /**
     * When the chaser target last moved; the mechanics loop relocates it after 800 ms.
     */
    private var chaserSpawnTime: Long = 0
    private val random = java.util.Random()
    /**
     * Last index returned by getUniqueRandom, so modes that use it never place a target on the
     * same tile twice in a row; Chaser, Memory, Sequence and Overload do not update it.
     */
    private var lastTargetIndex = -1

    // Achievement tracking (reset on startGame; read via snapshotForAchievements).
    private var sessionPadTaps = 0
    private val sessionTappedIndices = mutableListOf<Int>()
    private var firstTapDelayMs = 0L
    private var lastFinishElapsedMs = 0L
    /** Taps are ignored until this time (short lockout after a miss in Classic). */
    private var nextAllowedClickTime = 0L

    fun setTargetClicks(clicks: Int) { _targetClicks.value = clicks }
    fun setGridSize(size: String) { _gridSize.value = size }
    fun setGameType(type: String) { _gameType.value = type }

    /** Resets settings to default values */
    fun resetToDefaults() {
        _targetClicks.value = 10
        _gridSize.value = "Small"
        _gameType.value = "Classic"
        // resetGame also cancels any countdown or running loops and returns the state to IDLE.
        resetGame()
    }

    /** Applies preset settings from a UserProfile */
    fun loadFromProfile(profile: UserProfile) {
        _targetClicks.value = profile.targetClicks
        _gridSize.value = profile.gridSize
        _gameType.value = profile.gameType
        _selectedSkin.value = TileRegistry.getSkin(profile.selectedTileId)
        _selectedShape.value = profile.selectedShape
        _selectedTheme.value = ThemeRegistry.getTheme(profile.selectedThemeId)
        _isGhostEnabled.value = profile.isGhostEnabled
    }

    /**
     * Cancels the previous countdown before launching a new one, so a repeated call restarts the
     * three seconds instead of running two countdowns.
     */
    fun startGame() {
        isResultUploaded = false
        sessionPadTaps = 0
        sessionTappedIndices.clear()
        firstTapDelayMs = 0L
        lastFinishElapsedMs = 0L
        _isTimeOut.value = false
        totalClicksRequired = _targetClicks.value
        _clicksDone.value = 0
        _errors.value = 0
        _errorIndex.value = -1
        _distractionIndex.value = -1
        _overloadPads.value = emptySet()
        // Stays IDLE through the countdown, so onButtonClicked drops taps until PLAYING is set.
        _gameState.value = GameState.IDLE
        _currentTime.value = "00:00.00"
        
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            _countdown.value = 3
            delay(1000)
            _countdown.value = 2
            delay(1000)
            _countdown.value = 1
            delay(1000)
            _countdown.value = 0
            
            _gameState.value = GameState.PLAYING
            // The clock starts only after the countdown, so the three seconds do not count against
            // the budget.
            startTimeMillis = System.currentTimeMillis()
            nextAllowedClickTime = 0L
            _isTimeOut.value = false

            // Budget based on TOTAL items to click
            val baseTimePerItem = when (_gridSize.value) {
                "Small" -> 700L
                "Medium" -> 900L
                "Big" -> 1100L
                else -> 900L
            }
            // For example, 10 clicks on Small gives 10 × 700 = 7000 ms.
            initialTimeMs = totalClicksRequired * baseTimePerItem

            if (_isGhostEnabled.value || _gameType.value == "Ghost") {
                _ghostTriggerTimestamp.value = System.currentTimeMillis()
            }

            // The loops test for PLAYING, which is already set here, and nextRound places the
            // first targets once the clock is running.
            startTimer()
            startMechanicsLoop()
            nextRound()
        }
    }

    /**
     * Stops all three coroutines and clears every round and session value; settings and the
     * selected skin, shape and theme are kept.
     */
    fun resetGame() {
        countdownJob?.cancel()
        timerJob?.cancel()
        mechanicsJob?.cancel()
        _gameState.value = GameState.IDLE
        _countdown.value = 0
        _currentTime.value = "00:00.00"
        _clicksDone.value = 0
        _errors.value = 0
        _errorIndex.value = -1
        _selectedButtonIndices.value = emptySet()
        _distractionIndex.value = -1
        _destroyerDistractions.value = emptyMap()
        _sequenceTarget.value = emptyList()
        _sequenceProgress.value = 0
        _overloadPads.value = emptySet()
        _chameleonColors.value = emptyMap()
        isResultUploaded = false
        sessionPadTaps = 0
        sessionTappedIndices.clear()
        firstTapDelayMs = 0L
        lastFinishElapsedMs = 0L
        nextAllowedClickTime = 0L
    }

    /** Snapshot after a session ends (success or timeout) for achievement unlocks. */
    fun snapshotForAchievements(): SessionAchievementSnapshot =
        SessionAchievementSnapshot(
            padTaps = sessionPadTaps.toLong(),
            playTimeMs = lastFinishElapsedMs.coerceAtLeast(0L),
            isWin = !_isTimeOut.value && _gameState.value == GameState.FINISHED,
            isTimeout = _isTimeOut.value,
            tappedIndices = sessionTappedIndices.toList(),
            firstTapDelayMs = firstTapDelayMs
        )

    /**
     * Every 10 ms refreshes the display and checks the budget. In Countdown mode the display
     * counts down from initialTimeMs, and in other modes it counts up. In every mode the game ends
     * with a timeout once elapsed time reaches the budget.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (_gameState.value == GameState.PLAYING) {
                val elapsed = System.currentTimeMillis() - startTimeMillis
                
                if (_gameType.value == "Countdown") {
                    val remaining = initialTimeMs - elapsed
                    if (remaining <= 0) {
                        _currentTime.value = "00:00.00"
                        _isTimeOut.value = true
                        _gameState.value = GameState.FINISHED
                        break
                    }
                    _currentTime.value = formatTime(remaining)
                } else {
                    if (elapsed >= initialTimeMs) {
                        _isTimeOut.value = true
                        // Shows the full budget rather than the overshoot, e.g. "00:07.00" for a
                        // 7000 ms budget.
                        _currentTime.value = formatTime(initialTimeMs)
                        _gameState.value = GameState.FINISHED
                        break
                    }
                    _currentTime.value = formatTime(elapsed)
                }
                delay(10)
            }
        }
    }

    // Periodic checks for overloads and chaser manual relocation
    private fun startMechanicsLoop() {
        mechanicsJob?.cancel()
        mechanicsJob = viewModelScope.launch {
            while (_gameState.value == GameState.PLAYING) {
                val now = System.currentTimeMillis()
                
                // 1. OVERLOAD LOGIC
                if (_gameType.value == "Overload" && _overloadPads.value.isNotEmpty()) {
                    if (now - overloadSpawnTime > 2000) {
                        val penalty = _overloadPads.value.size
                        val penalizedSpawnTime = overloadSpawnTime
                        _errors.value += penalty
                        startTimeMillis -= (penalty * 3000L)
                        
                        val errorIdx = _overloadPads.value.first()
                        _errorIndex.value = errorIdx
                        
                        // The loop pauses here for the 200 ms flash, and the flash is cleared only
                        // if no later miss has claimed the error index since.
                        delay(200)
                        if (_errorIndex.value == errorIdx) _errorIndex.value = -1
                        // Bombs that a hit in the meantime spawned for the next round stay.
                        if (overloadSpawnTime == penalizedSpawnTime) _overloadPads.value = emptySet()
                    }
                }

                // 2. CHASER LOGIC (Relocating if not reached in X ms)
                if (_gameType.value == "Chaser" && _selectedButtonIndices.value.isNotEmpty()) {
                    if (now - chaserSpawnTime > 800) { // Challenging relocate time
                        startTimeMillis -= 500 // Penalty for escaping
                        chaserJump()
                    }
                }

                delay(50) // High-resolution loop for mechanics
            }
        }
    }

    /**
     * Moves the single chaser target to a different tile; the redraw loop ends because every grid
     * has at least 9 tiles. Resetting chaserSpawnTime starts the next 800 ms window now.
     */
    private fun chaserJump() {
        val count = getButtonCount()
        var next = random.nextInt(count)
        val current = _selectedButtonIndices.value.firstOrNull() ?: -1
        while (next == current) {
            next = random.nextInt(count)
        }
        _selectedButtonIndices.value = setOf(next)
        chaserSpawnTime = System.currentTimeMillis()
    }

    /**
     * If the click target is met, finishes the game: it records elapsed time, penalties included,
     * for achievements and stops both loops. Otherwise it clears the last round's decoys, bombs
     * and colors and sets up the next targets for the mode.
     */
    private fun nextRound() {
        if (_clicksDone.value >= totalClicksRequired) {
            lastFinishElapsedMs = (System.currentTimeMillis() - startTimeMillis).coerceAtLeast(0L)
            _gameState.value = GameState.FINISHED
            timerJob?.cancel()
            mechanicsJob?.cancel()
            _selectedButtonIndices.value = emptySet()
            _distractionIndex.value = -1
            _overloadPads.value = emptySet()
            _chameleonColors.value = emptyMap()
            return
        }

        val count = getButtonCount()
        
        // Reset ALL potential visual clutter states for a clean transition
        _overloadPads.value = emptySet()
        _distractionIndex.value = -1
        _destroyerDistractions.value = emptyMap()
        _chameleonColors.value = emptyMap()
        _sequenceTarget.value = emptyList()
        
        if (_isGhostEnabled.value || _gameType.value == "Ghost") {
            _ghostTriggerTimestamp.value = System.currentTimeMillis()
        }
        
        when (_gameType.value) {
            "Memory" -> {
                // Memory grows by one step per completed round: the first round shows one tile,
                // the third shows three.
                val targetLength = _clicksDone.value + 1
                val newSeq = mutableListOf<Int>()
                var lastIdx = -1
                for (i in 0 until targetLength) {
                    var idx = random.nextInt(count)
                    // No two consecutive steps share a tile, though a tile may return later in the
                    // sequence.
                    while (idx == lastIdx) idx = random.nextInt(count)
                    newSeq.add(idx)
                    lastIdx = idx
                }
                _sequenceTarget.value = newSeq
                _sequenceProgress.value = 0
                // Only the current step is tappable; onButtonClicked moves to the next step on
                // each correct tap.
                _selectedButtonIndices.value = setOf(newSeq[0])
                _sequencePreviewTrigger.value = System.currentTimeMillis()
            }
            "Chaser" -> {
                // Chaser does not use getUniqueRandom, so a new round can start on the tile of the
                // last target.
                val nextIdx = random.nextInt(count)
                _selectedButtonIndices.value = setOf(nextIdx)
                chaserSpawnTime = System.currentTimeMillis()
            }
            "Illusionist" -> {
                val nextIdx = getUniqueRandom(count)
                _selectedButtonIndices.value = setOf(nextIdx)
                // 70% of rounds add one decoy, always on a tile other than the target.
                if (random.nextFloat() < 0.7f) {
                    var distIdx = random.nextInt(count)
                    while (distIdx == nextIdx) distIdx = random.nextInt(count)
                    _distractionIndex.value = distIdx
                }
            }
            "Synchrony" -> {
                val first = getUniqueRandom(count)
                var second = random.nextInt(count)
                while (second == first) second = random.nextInt(count)
                // Both tiles sit in the set, and the round counts as one click only after both are
                // tapped, in either order.
                _selectedButtonIndices.value = setOf(first, second)
            }
            "Overload" -> {
                val targetIdx = random.nextInt(count)
                _selectedButtonIndices.value = setOf(targetIdx)
                // 70% of rounds add one to three bombs, never on the target; the set keeps drawing
                // until it holds that many distinct tiles.
                if (random.nextFloat() < 0.7f) {
                    val bombCount = random.nextInt(3) + 1
                    val bombs = mutableSetOf<Int>()
                    while (bombs.size < bombCount) {
                        val b = random.nextInt(count)
                        if (b != targetIdx) bombs.add(b)
                    }
                    _overloadPads.value = bombs
                    overloadSpawnTime = System.currentTimeMillis()
                }
            }
            "Sequence" -> {
                val newSeq = mutableListOf<Int>()
                var lastIdx = -1
                // Sequence rounds are always three steps long, unlike Memory.
                for (i in 0 until 3) {
                    var idx = random.nextInt(count)
                    while (idx == lastIdx) idx = random.nextInt(count)
                    newSeq.add(idx)
                    lastIdx = idx
                }
                _sequenceTarget.value = newSeq
                _sequenceProgress.value = 0
                _selectedButtonIndices.value = setOf(newSeq[0])
                _sequencePreviewTrigger.value = System.currentTimeMillis()
            }
            "Destroyer" -> {
                val targetIdx = getUniqueRandom(count)
                _selectedButtonIndices.value = setOf(targetIdx)
                val skinColor = _selectedSkin.value.primaryColor

                // 1. Get pool and FILTER OUT colors that look like the target!
                val colorPool = listOf(
                    Color.Red,
                    Color.Blue,
                    Color.Yellow,
                    Color.White,
                    Color.Magenta,
                    Color.Cyan,
                    Color(0xFFFF8000)
                )
                
                // Filter out shades similar to the skin color
                val filteredPool = colorPool.filter { 
                    // Sum of the per-channel differences, with channels in 0..1. For example,
                    // against a pure red skin, Color.Red gives 0 and is dropped, while
                    // Color.Yellow gives 1 and stays.
                    val d = Math.abs(it.red - skinColor.red) + 
                            Math.abs(it.green - skinColor.green) + 
                            Math.abs(it.blue - skinColor.blue)
                    d > 0.5f 
                }.shuffled(random)
                
                val dists = mutableMapOf<Int, Color>()
                var colorIdx = 0
                // Places up to three decoys on distinct non-target tiles, each with a different
                // pool color; a smaller filtered pool yields fewer.
                while (dists.size < 3 && colorIdx < filteredPool.size) {
                    val idx = random.nextInt(count)
                    if (idx != targetIdx && !dists.containsKey(idx)) {
                        dists[idx] = filteredPool[colorIdx]
                        colorIdx++
                    }
                }
                _destroyerDistractions.value = dists
            }
            "Ghost" -> {
                val nextIdx = getUniqueRandom(count)
                _selectedButtonIndices.value = setOf(nextIdx)
                _ghostTriggerTimestamp.value = System.currentTimeMillis()
            }
            "Chameleon" -> {
                val paletteShades = listOf(
                    Color.Green,
                    Color.Red,
                    Color.Blue,
                    Color.Yellow,
                    Color.Cyan,
                    Color.Magenta
                )
                _chameleonTargetColor.value = paletteShades[random.nextInt(paletteShades.size)]
                
                val newColors = mutableMapOf<Int, Color>()
                val targetIdx = getUniqueRandom(count)
                
                // FORCE the target to have the correct color
                newColors[targetIdx] = _chameleonTargetColor.value
                
                // Add up to 5 other tiles with DIFFERENT colors to surround the target
                val distractionCount = if (count >= 6) 6 else count
                var added = 1 
                while (added < distractionCount) {
                    val idx = random.nextInt(count)
                    if (!newColors.containsKey(idx)) {
                        var otherColor = paletteShades[random.nextInt(paletteShades.size)]
                        // Ensure other tiles don't look EXACTLY like the target
                        while (otherColor == _chameleonTargetColor.value) otherColor = paletteShades[random.nextInt(paletteShades.size)]
                        newColors[idx] = otherColor
                        added++
                    }
                }
                _chameleonColors.value = newColors
                // Tapping any of the other colored tiles counts as a miss in onButtonClicked.
                _selectedButtonIndices.value = setOf(targetIdx)
            }
            else -> {
                val nextIdx = getUniqueRandom(count)
                _selectedButtonIndices.value = setOf(nextIdx)
            }
        }
    }

    /**
     * Draws a tile index different from the one this helper returned last, unless only one tile
     * exists, and remembers it for the next call.
     */
    private fun getUniqueRandom(count: Int): Int {
        var next = random.nextInt(count)
        while (next == lastTargetIndex && count > 1) {
            next = random.nextInt(count)
        }
        lastTargetIndex = next
        return next
    }

    /**
     * The grids are 3×3, 4×4 and 5×5; the same gridSize string also sets the per-click time in
     * startGame.
     */
    private fun getButtonCount(): Int {
        return when (_gridSize.value) {
            "Small" -> 9
            "Medium" -> 16
            "Big" -> 25
            else -> 9
        }
    }

    /**
     * Handles one tap while PLAYING and outside the lockout. Every accepted tap is counted for
     * achievements, bombs are defused, hits advance the round and misses are penalized according
     * to the mode.
     */
    fun onButtonClicked(index: Int) {
        if (_gameState.value != GameState.PLAYING) return

        val nowTap = System.currentTimeMillis()
        if (nowTap < nextAllowedClickTime) return

        if (sessionTappedIndices.isEmpty()) {
            // Measured from the post-countdown start, so it includes any penalty already applied.
            firstTapDelayMs = System.currentTimeMillis() - startTimeMillis
        }
        sessionPadTaps++
        sessionTappedIndices.add(index)

        // 0. CLUTTER CHECK (Overload)
        if (_gameType.value == "Overload" && _overloadPads.value.contains(index)) {
            val newPads = _overloadPads.value.toMutableSet()
            newPads.remove(index)
            _overloadPads.value = newPads
            return
        }

        val selectedElements = _selectedButtonIndices.value
        if (selectedElements.contains(index)) {

            // 1. Sequence/Memory Logic
            if (_gameType.value == "Sequence" || _gameType.value == "Memory") {
                val progress = _sequenceProgress.value
                // With three steps, for example, taps at progress 0 and 1 move to the next step,
                // and the tap at progress 2 completes the round.
                if (progress + 1 >= _sequenceTarget.value.size) {
                    _clicksDone.value += 1
                    nextRound()
                } else {
                    _sequenceProgress.value = progress + 1
                    val nextTarget = _sequenceTarget.value[progress + 1]
                    _selectedButtonIndices.value = setOf(nextTarget)
                }
            } 
            // 2. SUCCESS: Remove this element from the set
            else {
                val newSet = selectedElements.toMutableSet()
                newSet.remove(index)
                _selectedButtonIndices.value = newSet
                
                // 3. If no elements left, round is solved
                if (newSet.isEmpty()) {
                    _clicksDone.value += 1
                    nextRound()
                }
            }
        } else {
            val intendedMistake = (_distractionIndex.value == index || 
                               _destroyerDistractions.value.containsKey(index) || 
                               (_gameType.value == "Chameleon" && _chameleonColors.value.containsKey(index)))

            when (_gameType.value) {
                "Classic" -> {
                    // Classic misses cost no error or time, only a 400 ms pause during which taps
                    // are dropped.
                    nextAllowedClickTime = nowTap + 400L
                }
                "Countdown" -> {
                    // Countdown misses cost 2000 ms, which lowers the remaining time the timer
                    // shows.
                    startTimeMillis -= 2000L
                    _errors.value += 1
                    viewModelScope.launch {
                        _errorIndex.value = index
                        delay(200)
                        // Clears the flash only if no later miss has replaced it.
                        if (_errorIndex.value == index) _errorIndex.value = -1
                    }
                }
                else -> {
                    // ONLY PUNISH if it was an intended trap or not Classic
                    if (intendedMistake || _gameType.value != "Classic") {
                        _errors.value += 1
                        // Sequence misses cost 2000 ms; every other mode in this branch costs 1000
                        // ms.
                        val penalty = if (_gameType.value == "Sequence") 2000L else 1000L
                        startTimeMillis -= penalty
                        
                        viewModelScope.launch {
                            _errorIndex.value = index
                            delay(200)
                            if (_errorIndex.value == index) _errorIndex.value = -1
                        }
                        
                        // A miss sends Sequence and Memory back to the first step of the same
                        // sequence and replays the preview.
                        if (_gameType.value == "Sequence" || _gameType.value == "Memory") {
                            _sequenceProgress.value = 0
                            if (_sequenceTarget.value.isNotEmpty()) {
                                _selectedButtonIndices.value = setOf(_sequenceTarget.value[0])
                                _sequencePreviewTrigger.value = System.currentTimeMillis()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the rename on the view model scope without waiting for it or reporting the outcome.
     */
    fun updatePlayerNames(userId: String, newName: String) {
        viewModelScope.launch {
            repository.updatePlayerNames(userId, newName)
        }
    }

    /**
     * The record keeps the displayed time string, so in Countdown mode it stores the remaining
     * time, not the elapsed time. Clicks come from the session copy, not the current setting.
     */
    fun uploadResult(userId: String, userName: String) {
        // Prevent double uploads or uploads if game wasn't completed successfully
        if (isResultUploaded || _currentTime.value == "00:00.00" || _isTimeOut.value) {
            Log.d("GameViewModel", "Upload skipped: Already uploaded, invalid time or timeout.")
            return 
        }
        
        isResultUploaded = true
        viewModelScope.launch {
            val record = Player(
                name = userName,
                time = _currentTime.value,
                clicks = totalClicksRequired,
                gridSize = _gridSize.value,
                gameType = _gameType.value,
                errors = _errors.value,
                userId = userId
            )
            repository.saveRecord(record)
        }
    }

    /**
     * For example, 65432 ms gives 1 min, 5 s and 43 hundredths, "01:05.43"; minutes wrap at 60, so
     * any full hours are dropped.
     */
    private fun formatTime(millis: Long): String {
        val mins = (millis / 1000 / 60) % 60
        val secs = (millis / 1000) % 60
        val hundredths = (millis % 1000) / 10
        return String.format("%02d:%02d.%02d", mins, secs, hundredths)
    }
}
