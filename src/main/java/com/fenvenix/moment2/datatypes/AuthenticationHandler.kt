package com.fenvenix.moment2.datatypes

import n.t

/**
 * True only when response.b() returns exactly 401; every other value, including other error codes,
 * gives false.
 */
fun notAuthenticated(response: t<*>) = response.b() == 401
