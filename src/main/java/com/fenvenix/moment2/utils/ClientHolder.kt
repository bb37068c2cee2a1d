package com.fenvenix.moment2.utils

import g.a.c.e_2

object ClientHolder {
    /**
     * One shared instance, created on first access and never replaced here.
     */
    private var client: e_2 = e_2()

    fun getClient(): e_2 = client
}
