package com.fenvenix.moment2.datatypes

import retrofit2.Response

/**
 * True only when response.code() returns exactly 401; every other value, including other error codes,
 * gives false.
 */
fun notAuthenticated(response: Response<*>) = response.code() == 401
