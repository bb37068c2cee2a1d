/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvenix.moment2.datatypes.responseclasses

class AbuseReportResponse
