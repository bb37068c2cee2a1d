package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.ClientHolder

import com.google.gson.reflect.TypeToken

class TypeConverters {

    fun stringToTimeRange(json: String?): TimeRange =
            ClientHolder.client.fromJson(json, TimeRange::class.java)

    fun timeRangeToString(timeRange: TimeRange?): String =
            ClientHolder.client.toJson(timeRange)

    /**
     * TypeToken keeps the element type, so the items come back as Teacher rather than as untyped
     * maps.
     */
    fun stringToTeacherList(json: String?): List<Teacher> =
            ClientHolder.client.fromJson(json,
                    object : TypeToken<List<Teacher>>() {}.type)

    fun teachersListToString(teachers: List<Teacher>?): String =
            ClientHolder.client.toJson(teachers)

    fun stringToSchool(json: String?): School? =
            ClientHolder.client.fromJson(json, School::class.java)

    fun schoolToString(school: School?): String =
            ClientHolder.client.toJson(school)

    fun registrationToString(registration: Registration?): String =
            ClientHolder.client.toJson(registration)

    fun stringTorRegistration(json: String?) =
            ClientHolder.client.fromJson(json, Registration::class.java)
}
