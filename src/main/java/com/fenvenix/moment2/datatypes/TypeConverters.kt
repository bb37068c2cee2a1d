/*
 * Converts TimeRange, Teacher lists, School and Registration values to and from JSON strings. Each
 * pair delegates to the shared client from ClientHolder, so both directions use the same field
 * mapping.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.ClientHolder

import com.google.gson.reflect.TypeToken

class TypeConverters {

    fun stringToTimeRange(json: String?): TimeRange? =
            ClientHolder.getClient().fromJson(json, TimeRange::class.java)

    fun timeRangeToString(timeRange: TimeRange?): String =
            ClientHolder.getClient().toJson(timeRange)

    /**
     * A TypeToken is needed because the List element type is erased at runtime, so passing
     * List::class.java alone would lose the Teacher element type.
     */
    fun stringToTeacherList(json: String?): List<Teacher>? =
            ClientHolder.getClient().fromJson(json,
                    object : TypeToken<List<Teacher>>() {}.type)

    fun teachersListToString(teachers: List<Teacher>?): String =
            ClientHolder.getClient().toJson(teachers)

    fun stringToSchool(json: String?): School? =
            ClientHolder.getClient().fromJson(json, School::class.java)

    fun schoolToString(school: School?): String =
            ClientHolder.getClient().toJson(school)

    fun registrationToString(registration: Registration?): String =
            ClientHolder.getClient().toJson(registration)

    fun stringTorRegistration(json: String?) =
            ClientHolder.getClient().fromJson(json, Registration::class.java)
}
