/*
 * Callback contract that receives an integer index when a selection happens.
 */
package com.fenvenix.moment2

interface OnIndexSelectedListener {

    fun onIndexSelected(index: Int)

}
