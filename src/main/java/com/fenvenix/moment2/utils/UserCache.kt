/*
 * LRU cache of User objects keyed by Int; with the default sizeOf, it holds up to 4,194,304
 * entries.
 */
package com.fenvenix.moment2.utils

import androidx.collection.LruCache
import com.fenvenix.moment2.datatypes.User

object UserCache : LruCache<Int, User>(1024 * 1024 * 4)
