/*
 * Three phases of a game session: not started, in play, and ended.
 */
package com.melrolio.velocity.viewmodel

enum class GameState {
    IDLE, PLAYING, FINISHED
}
