package com.fenvenix.moment2.utils

import com.fenvenix.moment2.datatypes.User

/**
 * The capacity argument is 1024 * 1024 * 4 = 4194304.
 */
object UserCache : f.e.e_2<Int, User>(1024 * 1024 * 4)
