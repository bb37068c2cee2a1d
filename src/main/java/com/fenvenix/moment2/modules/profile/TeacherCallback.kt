/*
 * On success, stores the teacher body as user.momentUser, gives the user an empty families list,
 * caches it under userId and sets it on liveData; any other outcome leaves liveData unchanged.
 */
package com.fenvenix.moment2.modules.profile

import androidx.lifecycle.MutableLiveData
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.datatypes.User
import com.fenvenix.moment2.utils.UserCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherCallback(
    private val user: User, 
    private val userId: Int, 
    private val liveData: MutableLiveData<User>
) : Callback<Teacher> {
    
    override fun onResponse(call: Call<Teacher>, response: Response<Teacher>) {
        if (response.isSuccessful) {
            user.momentUser = response.body()
            // An empty list rather than null, so families is set even though none are fetched.
            user.families = ArrayList()
            
            // Cache complete user
            UserCache.put(userId, user)
            
            // Update LiveData
            liveData.value = user
        }
    }
    
    override fun onFailure(call: Call<Teacher>, t: Throwable) {
        // Silent failure
    }
}
