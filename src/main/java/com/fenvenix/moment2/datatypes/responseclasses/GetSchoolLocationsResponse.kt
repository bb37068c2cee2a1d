/*
 * Gson response whose locations come from the results key and are null when absent.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.datatypes.Location
import com.google.gson.annotations.SerializedName

data class GetSchoolLocationsResponse(
    @SerializedName("results") val locations: List<Location>? = null
)
