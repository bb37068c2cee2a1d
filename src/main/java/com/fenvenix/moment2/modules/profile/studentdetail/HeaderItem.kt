/*
 * Holds optional left and right titles as an entry reporting view type 0.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

data class HeaderItem(var leftTitle: String? = null, val rightTitle : String? = null) : StudentItem() {
    override val viewType: Int = 0
}
