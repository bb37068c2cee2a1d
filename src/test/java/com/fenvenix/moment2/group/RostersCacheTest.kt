/*
 * Checks that classes cached after a successful load are served when the server later refuses the
 * request. A first view model loads with a valid token and records the list. After the stored
 * token is replaced, a second view model must deliver exactly one list, with the same ids in the
 * same order.
 */
package com.fenvenix.moment2.group

import androidx.lifecycle.Observer
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.main.Session
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RostersCacheTest {

    @Test
    fun cachedClassesServeWhenTheServerRefuses() {
        StandIn.server
        Session.signIn("sam.lee@example.com", "parent123")
        val viewModel = RostersViewModel().apply { setRostersRepository(RostersRepository()) }
        var fromServer: List<Roster>? = null
        viewModel.getRosters()!!.observeForever(Observer { fromServer = it })
        Session.waitUntil { fromServer != null }
        Thread.sleep(300) // the cache write runs in the background

        // Replacing the saved token makes the next server request fail, leaving only the cache to
        // answer.
        AppPreferences.saveToken("no-longer-valid")
        val served = ArrayList<List<Roster>>()
        RostersViewModel().apply { setRostersRepository(RostersRepository()) }
            .getRosters()!!.observeForever(Observer { served.add(it) })
        Session.waitUntil { served.isNotEmpty() }
        // The sleep and the final wait give time for any later emission, so a second delivery
        // would land in served and fail the equality.
        Thread.sleep(500)
        Session.waitUntil { true }

        assertEquals(listOf(fromServer!!.map { it.id }), served.map { list -> list.map { it.id } })
    }
}
