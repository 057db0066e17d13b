/*
 * Keeps the signed-in user and their profile as StateFlows for the UI, backed by FirebaseManager
 * and a live Firestore listener on the user's document in "users". On creation it resumes the
 * existing session, or starts an anonymous sign-in when there is none. Each sign-in or
 * registration path sets _user and then starts the listener, which keeps _profile in step with the
 * stored document. Profile edits go through updateProfile, which merges newly earned purchase
 * achievements, shows the result at once and saves it in the background. Failures are reported
 * through error until they are cleared, and isLoading brackets the sign-in and registration
 * coroutines.
 */
package com.melrolio.velocity.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.melrolio.velocity.data.firebase.FirebaseManager
import com.melrolio.velocity.model.Player
import com.melrolio.velocity.model.UserProfile
import com.melrolio.velocity.util.AchievementManager
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val firebaseManager: FirebaseManager = FirebaseManager()) : ViewModel() {
    /**
     * Holds at most one registration, because startProfileListener removes any earlier one before
     * adding a new one; it is null when no listener is active.
     */
    private var profileListener: ListenerRegistration? = null

    private val TAG = "AuthViewModel"

    /**
     * Seeded from whatever session FirebaseManager already holds when the ViewModel is built.
     */
    private val _user = MutableStateFlow(firebaseManager.currentUser)
    val user: StateFlow<FirebaseUser?> = _user

    private val _profile = MutableStateFlow<UserProfile?>(null)
    val profile: StateFlow<UserProfile?> = _profile

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * weeklyBest and monthlyBest stay null until fetchPeriodicRecords assigns them.
     */
    private val _weeklyBest = MutableStateFlow<Player?>(null)
    val weeklyBest: StateFlow<Player?> = _weeklyBest

    private val _monthlyBest = MutableStateFlow<Player?>(null)
    val monthlyBest: StateFlow<Player?> = _monthlyBest

    // reload() refreshes the same FirebaseUser object, which _user does not emit again, so the
    // verified flag follows _user and is set again after each check.
    private val _isEmailVerified = MutableStateFlow(false)
    val isEmailVerified: StateFlow<Boolean> = _isEmailVerified

    init {
        // Mirrors the verified flag of each user that _user emits; a null user gives false.
        viewModelScope.launch { _user.collect { _isEmailVerified.value = it?.isEmailVerified == true } }
        if (firebaseManager.currentUser != null) {
            _user.value = firebaseManager.currentUser
            startProfileListener()
        } else {
            // Without a session, an anonymous sign-in gives later calls such as
            // fetchPeriodicRecords a uid to work with.
            signInAnonymously()
        }
    }

    fun signInAnonymously() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                Log.d(TAG, "Attempting anonymous sign-in...")
                firebaseManager.signInAnonymously()
                // The signed-in user is read back from FirebaseManager after the suspend call
                // returns, not taken from a return value.
                _user.value = firebaseManager.currentUser
                if (_user.value != null) {
                    startProfileListener()
                }
                Log.d(TAG, "Sign-in successful: ${_user.value?.uid}")
            } catch (e: Exception) {
                Log.e(TAG, "Sign-in failed", e)
                // Falls back to fixed text when the exception has no localized message.
                _error.value = e.localizedMessage ?: "Anonymous sign-in failed"
            } finally {
                // Runs on both success and failure, so the loading flag is always reset.
                _isLoading.value = false
            }
        }
    }

    fun signInWithGoogle(idToken: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                firebaseManager.signInWithGoogle(idToken)
                val firebaseUser = firebaseManager.currentUser
                _user.value = firebaseUser
                if (_user.value != null) {
                    startProfileListener()
                }
                
                // Try to get existing profile
                val existing = firebaseManager.getUserProfile()
                // A stored profile is used as it is; only a first-time user gets a new one, with
                // the account's display name or "Pilot".
                val profileToSave = existing ?: firebaseUser?.let {
                    UserProfile(
                        uid = it.uid, 
                        displayName = it.displayName ?: "Pilot"
                    )
                }
                // Writes only when nothing was stored, so a returning user's saved fields such as
                // coins are not replaced by defaults.
                if (existing == null && profileToSave != null) {
                    firebaseManager.saveUserProfile(profileToSave)
                }
                // Set directly as well, because the listener may not have delivered the document
                // yet.
                _profile.value = profileToSave

            } catch (e: Exception) {
                Log.e(TAG, "Google sign-in failed", e)
                _error.value = e.localizedMessage ?: "Google sign-in failed"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun signInWithEmail(email: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                firebaseManager.signInWithEmail(email, password)
                _user.value = firebaseManager.currentUser
                if (_user.value != null) {
                    startProfileListener()
                }
                // refreshProfile launches its own coroutine, so isLoading can turn false before
                // the profile arrives.
                refreshProfile()
            } catch (e: Exception) {
                Log.e(TAG, "Email sign-in failed", e)
                _error.value = e.localizedMessage ?: "Email sign-in failed"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun registerWithEmail(email: String, password: String, displayName: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                firebaseManager.registerWithEmail(email, password)
                val firebaseUser = firebaseManager.currentUser
                // The profile is saved with the given displayName before _user is set; a throw
                // while saving or sending the verification email skips setting _user and starting
                // the listener.
                firebaseUser?.let {
                    val profile = UserProfile(uid = it.uid, displayName = displayName)
                    firebaseManager.saveUserProfile(profile)
                    _profile.value = profile
                    // Send verification email
                    firebaseManager.sendEmailVerification()
                }
                _user.value = firebaseUser
                if (_user.value != null) {
                    startProfileListener()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Registration failed", e)
                _error.value = e.localizedMessage ?: "Registration failed"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun signOut() {
        // The listener is removed first, so the old user's document cannot refill _profile after
        // it is cleared below.
        stopProfileListener()
        firebaseManager.signOut()
        _user.value = null
        _profile.value = null
    }

    private fun startProfileListener() {
        // Returns without touching the current listener when there is no signed-in user.
        val uid = firebaseManager.currentUser?.uid ?: return
        stopProfileListener()
        Log.d(TAG, "Starting profile listener for $uid")
        profileListener = FirebaseFirestore.getInstance().collection("users").document(uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e(TAG, "Profile listener failed", error)
                    return@addSnapshotListener
                }
                if (snapshot != null && snapshot.exists()) {
                    val updatedProfile = snapshot.toObject(UserProfile::class.java)
                    if (updatedProfile != null) {
                        Log.d(TAG, "Profile updated from Firestore: ${updatedProfile.displayName}, Coins: ${updatedProfile.coins}")
                        _profile.value = updatedProfile
                    }
                } else {
                    Log.d(TAG, "Profile document does not exist yet for $uid")
                }
            }
    }

    private fun stopProfileListener() {
        profileListener?.remove()
        profileListener = null
    }

    override fun onCleared() {
        // Removes the listener so Firestore stops calling into a cleared ViewModel.
        stopProfileListener()
    }

    fun onGameFinished(gameType: String) {
        // Does nothing when no profile is loaded yet.
        val currentProfile = _profile.value ?: return
        val mutablePlayedMap = currentProfile.gamesPlayedByMode.toMutableMap()
        // A mode seen for the first time starts at 1; for example {"Classic": 2} becomes
        // {"Classic": 3}, and gamesCompleted also rises by one.
        mutablePlayedMap[gameType] = (mutablePlayedMap[gameType] ?: 0) + 1
        
        val updatedProfile = currentProfile.copy(
            gamesCompleted = currentProfile.gamesCompleted + 1,
            gamesPlayedByMode = mutablePlayedMap
        )
        // Goes through updateProfile so achievement checks and the save apply here too.
        updateProfile(updatedProfile)
    }

    fun updateProfile(newProfile: UserProfile) {
        val oldProfile = _profile.value
        var profileToSave = newProfile

        // Add achievements unlocked by purchases in the new profile
        if (oldProfile != null) {
            // Needs the previous profile to compare against, so no achievements are evaluated when
            // none is loaded.
            val newlyUnlocked = AchievementManager.evaluatePurchases(oldProfile, newProfile)
            if (newlyUnlocked.isNotEmpty()) {
                // distinct drops repeats, so ["a"] plus ["a", "b"] gives ["a", "b"].
                val combinedAchievements = (newProfile.unlockedAchievements + newlyUnlocked).distinct()
                profileToSave = newProfile.copy(unlockedAchievements = combinedAchievements)
            }
        }

        // Optimistically update local UI
        _profile.value = profileToSave

        // The save runs after the local update; a failure keeps the local value but reports "Sync
        // Error: …" through error.
        viewModelScope.launch {
            Log.d(TAG, "Saving profile changes to Firebase...")
            try {
                firebaseManager.saveUserProfile(profileToSave)
                Log.d(TAG, "Profile save call finished.")
            } catch (e: Exception) {
                Log.e(TAG, "FAILED to save profile to Firebase: ${e.message}", e)
                _error.value = "Sync Error: ${e.localizedMessage}"
            }
        }
    }

    fun refreshProfile() {
        viewModelScope.launch {
            try {
                // Returns without fetching when nobody is signed in.
                val currentUid = firebaseManager.currentUser?.uid ?: return@launch
                val profile = firebaseManager.getUserProfile()
                // A missing profile leaves the current _profile in place.
                if (profile != null) {
                    _profile.value = profile
                } else {
                    Log.d(TAG, "Profile not found for user: $currentUid")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to refresh profile. Session might be invalid.", e)
                // Signs out only when the exception message contains "permission" or "not found",
                // in any case; other failures are only logged.
                if (e.message?.contains("permission", ignoreCase = true) == true) {
                    signOut()
                } else if (e.message?.contains("not found", ignoreCase = true) == true) {
                    signOut()
                }
            }
        }
    }

    fun checkEmailVerified() {
        // Force reload of user state from Firebase Auth
        firebaseManager.currentUser?.reload()?.addOnCompleteListener {
            if (it.isSuccessful) {
                _user.value = firebaseManager.currentUser
                _isEmailVerified.value = firebaseManager.currentUser?.isEmailVerified == true
            }
        }
    }

    fun fetchPeriodicRecords() {
        // Uses the uid held in _user and returns early when there is none.
        val uid = _user.value?.uid ?: return
        viewModelScope.launch {
            try {
                // Best of last 7 days
                val sevenDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.timeInMillis
                _weeklyBest.value = firebaseManager.getBestRecordInRange(uid, sevenDaysAgo)

                // Best of last 30 days
                val thirtyDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -30) }.timeInMillis
                _monthlyBest.value = firebaseManager.getBestRecordInRange(uid, thirtyDaysAgo)
                
                Log.d(TAG, "Periodic records fetched: Weekly=${_weeklyBest.value?.time}, Monthly=${_monthlyBest.value?.time}")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch periodic records", e)
            }
        }
    }

    fun clearError() {
        // Besides this, error is reset only when a sign-in or registration starts.
        _error.value = null
    }
}
