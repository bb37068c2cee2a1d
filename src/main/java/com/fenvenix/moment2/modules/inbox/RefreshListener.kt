/*
 * Adapts a Kotlin lambda to SwipeRefreshLayout.OnRefreshListener, running it on each
 * pull-to-refresh.
 */
package com.fenvenix.moment2.modules.inbox

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshListener(private val callback: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        callback()
    }
}
