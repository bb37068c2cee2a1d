/*
 * LRU cache of transformations keyed by ARGB value; with the default sizeOf, the limit is
 * 2,097,152 entries.
 */
package com.fenvenix.moment2.utils

import androidx.collection.LruCache
import com.fenvenix.moment2.CircleTransformation

object ThemeCache : LruCache<Long, CircleTransformation>(1024 * 1024 * 2)
