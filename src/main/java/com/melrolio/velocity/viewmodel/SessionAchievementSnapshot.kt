/*
 * Immutable per-session values: tap count, play time, win and timeout flags, tapped indices, and
 * first-tap delay.
 */
package com.melrolio.velocity.viewmodel

data class SessionAchievementSnapshot(
    val padTaps: Long,
    val playTimeMs: Long,
    val isWin: Boolean,
    val isTimeout: Boolean,
    val tappedIndices: List<Int>,
    val firstTapDelayMs: Long
)
