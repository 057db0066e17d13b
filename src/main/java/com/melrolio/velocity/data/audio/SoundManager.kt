/*
 * Keeps one looping MediaPlayer for background music plus a mute flag stored in the
 * "velocity_prefs" preferences. init loads the flag, and toggleMute flips it, saves it, then
 * pauses or resumes. playMusic swaps in a new player for a different track. stopAll releases the
 * player and clears the track so later calls start fresh.
 */
package com.melrolio.velocity.data.audio

import android.content.Context
import android.media.MediaPlayer

object SoundManager {
    private var mediaPlayer: MediaPlayer? = null
    private var currentResId: Int? = null
    
    var isMuted: Boolean = false
        private set

    fun init(context: Context) {
        val prefs = context.getSharedPreferences("velocity_prefs", Context.MODE_PRIVATE)
        isMuted = prefs.getBoolean("music_muted", false)
    }

    fun toggleMute(context: Context) {
        isMuted = !isMuted
        val prefs = context.getSharedPreferences("velocity_prefs", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("music_muted", isMuted).apply()
        if (isMuted) pauseMusic() else resumeMusic()
    }

    fun playMusic(context: Context, resId: Int) {
        // A paused player on the same track does not return here, so it is released and rebuilt
        // from the start.
        if (currentResId == resId && mediaPlayer?.isPlaying == true) return
        
        stopAll()
        currentResId = resId
        mediaPlayer = MediaPlayer.create(context, resId).apply {
            isLooping = true
            // When muted, the player is created but left idle, and resumeMusic starts it after
            // unmuting.
            if (!isMuted) start()
        }
    }

    fun pauseMusic() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun resumeMusic() {
        if (isMuted) return
        mediaPlayer?.takeIf { !it.isPlaying }?.start()
    }

    fun stopAll() {
        mediaPlayer?.apply {
            if (isPlaying) stop()
            release()
        }
        mediaPlayer = null
        currentResId = null
    }
}
