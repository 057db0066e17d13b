/*
 * Holds a coin total together with a list of reason strings.
 */
package com.melrolio.velocity.model

data class RewardResult(
    val totalCoins: Int,
    val reasons: List<String>
)
