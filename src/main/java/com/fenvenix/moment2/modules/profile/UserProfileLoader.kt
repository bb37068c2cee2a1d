/*
 * Builds LiveData for a profile: any cached User is set at once, then a fresh User is fetched and
 * replaces it when the callback publishes.
 */
package com.fenvenix.moment2.modules.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvenix.moment2.datatypes.User
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.UserCache

class UserProfileLoader {
    
    fun loadUser(id: Int): LiveData<User> {
        val liveData = MutableLiveData<User>()
        
        // Check cache first
        val cached = UserCache.get(id)
        if (cached != null) {
            liveData.value = cached
        }
        
        // A new User, not the cached one, is filled by the callback, so the cached object is not
        // changed until UserCache.put replaces the entry.
        val user = User()
        
        // Always load the current user's profile
        ApiClient.apiService.getMe().enqueue(MeCallback(user, id, liveData))
        
        return liveData
    }
    
    fun loadTeacher(id: Int): LiveData<User> {
        val liveData = MutableLiveData<User>()
        
        // Check cache first
        val cached = UserCache.get(id)
        if (cached != null) {
            liveData.value = cached
        }
        
        val user = User()
        
        // Load teacher profile
        ApiClient.apiService.getTeacherProfile(id).enqueue(TeacherCallback(user, id, liveData))
        
        return liveData
    }
}
