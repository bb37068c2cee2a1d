/*
 * Single-method callback contract for requesting a refresh, with no arguments.
 */
package com.fenvenix.moment2

interface OnRefreshListener {

    fun onRefresh()

}
