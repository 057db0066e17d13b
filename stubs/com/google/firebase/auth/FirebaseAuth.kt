// Stand-in for Firebase Authentication, which no registry here serves (see README, stubs/): the
// members that the app calls, keeping accounts in memory for the life of the process. Tasks are
// the real play-services ones, already complete.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val emailAccounts = mutableMapOf<String, Pair<String, FirebaseUser>>()
    private val googleAccounts = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<FirebaseUser> =
        signIn(FirebaseUser(UUID.randomUUID().toString(), null, null, null))

    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        if (email.isEmpty() || password.isEmpty()) return fail("Given String is empty or null")
        val (storedPassword, user) = emailAccounts[email]
            ?: return fail("There is no user record corresponding to this identifier. The user may have been deleted.")
        if (storedPassword != password) return fail("The password is invalid or the user does not have a password.")
        return signIn(user)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        if (email.isEmpty() || password.isEmpty()) return fail("Given String is empty or null")
        if (email in emailAccounts) return fail("The email address is already in use by another account.")
        val user = FirebaseUser(UUID.randomUUID().toString(), email, null, "password")
        emailAccounts[email] = password to user
        return signIn(user)
    }

    // One Google account per id token; it carries no display name.
    fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> =
        signIn(googleAccounts.getOrPut(credential.idToken) {
            FirebaseUser(UUID.randomUUID().toString(), null, null, credential.providerId)
        })

    fun signOut() {
        currentUser = null
    }

    private fun signIn(user: FirebaseUser): Task<FirebaseUser> {
        currentUser = user
        return Tasks.forResult(user)
    }

    private fun <T> fail(message: String): Task<T> = Tasks.forException(FirebaseAuthException(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseAuthException(message: String) : Exception(message)

class UserInfo(val providerId: String)

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String?,
    providerId: String?,
) {
    val isAnonymous = providerId == null
    val providerData = listOfNotNull(providerId?.let(::UserInfo))

    // Nothing here can follow a verification link: only a test marks an address verified.
    var isEmailVerified = false
    var verificationMailSent = false
        internal set

    fun sendEmailVerification(): Task<Void?> {
        verificationMailSent = true
        return Tasks.forResult(null)
    }

    // The account lives in this object, so reload() has nothing to fetch and the same object stays.
    fun reload(): Task<Void?> = Tasks.forResult(null)
}

class AuthCredential internal constructor(val idToken: String, val providerId: String)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken.orEmpty(), "google.com")
}
