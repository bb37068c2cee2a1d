/*
 * Bundles a Me, a MomentUser and families, each null until set.
 */
package com.fenvenix.moment2.datatypes

class User {

    var me: Me? = null

    var momentUser: MomentUser? = null

    var families: List<Family>? = null
}
