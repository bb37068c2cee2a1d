/*
 * Fills a User in two chained requests and publishes it. When the profile request succeeds, its
 * body goes into user.me and a families request starts. However that second request ends, the user
 * is stored in UserCache under userId and set on liveData. A failed or unsuccessful profile
 * request publishes nothing, so liveData keeps whatever value it already had.
 */
package com.fenvenix.moment2.modules.profile

import androidx.lifecycle.MutableLiveData
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.User
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.UserCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeCallback(
    private val user: User, 
    private val userId: Int, 
    private val liveData: MutableLiveData<User>
) : Callback<Me> {
    
    override fun onResponse(call: Call<Me>, response: Response<Me>) {
        if (response.isSuccessful) {
            user.me = response.body()
            
            // Now load families
            ApiClient.apiService.getFamilies().enqueue(object : Callback<PaginatedResponse<Family>> {
                override fun onResponse(
                    call: Call<PaginatedResponse<Family>>,
                    response: Response<PaginatedResponse<Family>>
                ) {
                    if (response.isSuccessful) {
                        // A missing body leaves families null, the same outcome as the error
                        // branches below.
                        user.families = response.body()?.results
                        
                        // Cache complete user
                        UserCache.put(userId, user)
                        
                        // Update LiveData
                        liveData.value = user
                    } else {
                        user.families = null
                        UserCache.put(userId, user)
                        liveData.value = user
                    }
                }
                
                // A network failure still caches and publishes the user, with me set and families
                // null.
                override fun onFailure(call: Call<PaginatedResponse<Family>>?, t: Throwable?) {
                    user.families = null
                    UserCache.put(userId, user)
                    liveData.value = user
                }
            })
        }
    }
    
    override fun onFailure(call: Call<Me>, t: Throwable) {
        // Silent failure
    }
}
