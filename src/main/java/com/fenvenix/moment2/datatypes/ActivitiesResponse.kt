/*
 * Holds one page of activity notifications and the next page's URL.
 */
package com.fenvenix.moment2.datatypes

import java.util.ArrayList

data class ActivitiesResponse(

    var activities: ArrayList<Notification>?,
    var nextUrl: String?

)
