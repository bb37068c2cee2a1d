/*
 * Maps gender codes and display names to constants, and NONE has a null code.
 */
package com.fenvenix.moment2.datatypes

enum class Gender(val abbr: String?, val fullName: String) {
  MALE("m", "Male"),
  FEMALE("f", "Female"),
  NON_BINARY("n", "Non-Binary"),
  NONE(null, "");

  companion object {
    /**
     * Linear scan; a null abbr matches NONE, and an unknown value returns null.
     */
    fun fromAbbr(abbr: String?): Gender? {
      values().forEach {
        if (it.abbr == abbr) {
          return it
        }
      }

      return null
    }

    fun fromName(fullName: String?): Gender? {
      values().forEach {
        if (it.fullName == fullName) {
          return it
        }
      }

      return null
    }
  }
}
