/*
 * Loads the current user's profile for the UI. loadMe returns LiveData that is filled right away
 * with the locally stored copy if there is one, then starts a network request. MeCallback saves a
 * successful body locally. It publishes that body only when no local value was set first, so a
 * cached profile is never replaced within the same LiveData.
 */
package com.fenvenix.moment2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.getMe
import com.fenvenix.moment2.utils.saveMe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MeViewModel: ViewModel() {

    fun loadMe(): LiveData<Me> {
        val liveData = MutableLiveData<Me>()

        // setValue has to run on the main thread, so loadMe must be called from there.
        getMe()?.let(liveData::setValue)

        ApiClient.apiService.getMe()
            .enqueue(MeCallback(liveData))

        return liveData
    }

    class MeCallback(private val liveData: MutableLiveData<Me>) : Callback<Me> {

        override fun onResponse(call: Call<Me>, response: Response<Me>) {
            if (response.isSuccessful) {
                val me = response.body()

                if (me != null) {
                    me.saveMe()
                }

                //回调到here时，有可能liveData已经因为得到了本地数据而被赋值过了
                //这种情况不重新赋值
                if (liveData.value == null) {
                    liveData.value = me
                }
            }
        }

        /**
         * On failure the LiveData keeps the cached value, or stays empty if there was none.
         */
        override fun onFailure(call: Call<Me>, t: Throwable) {
        }

    }

}
