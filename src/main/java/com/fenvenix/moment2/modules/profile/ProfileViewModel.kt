/*
 * Serves a user's LiveData from a UserProfileLoader; call setUserRepository, and setUserId (else
 * the id stays 0), before either getter, since the lateinit loader throws when unset.
 */
package com.fenvenix.moment2.modules.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.fenvenix.moment2.datatypes.User

class ProfileViewModel : ViewModel() {
    private lateinit var userRepository: UserProfileLoader
    private var userId: Int = 0

    fun getUser(): LiveData<User> {
        return userRepository.loadUser(userId)
    }

    fun getUserDetails(): LiveData<User> {
        return userRepository.loadTeacher(userId)
    }

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    fun setUserRepository(userRepository: UserProfileLoader) {
        this.userRepository = userRepository
    }
}
