/*
 * Chooses which page to request from the repository. The repository must be set through
 * setActivitiesRepository before getActivities runs, or the lateinit access throws.
 */
package com.fenvenix.moment2.modules.activities

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.fenvenix.moment2.datatypes.ActivitiesResponse

class ActivitiesViewModel : ViewModel() {

    private lateinit var activitiesRepository: ActivitiesRepository

    fun getActivities(loading: Boolean, nextUrl: String?):
            LiveData<ActivitiesResponse>? {
        // Loading with a URL fetches that next page, and not loading fetches the first page.
        // Loading with a null or empty URL returns null and sends no request.
        return if (loading && !nextUrl.isNullOrEmpty()) {
            val activitiesResponse = activitiesRepository.loadActivities(nextUrl)
            activitiesResponse
        } else if (!loading) {
            val activitiesResponse = activitiesRepository.loadActivities()
            activitiesResponse
        } else null

    }

    fun setActivitiesRepository(activitiesRepository: ActivitiesRepository) {
        this.activitiesRepository = activitiesRepository
    }

}
