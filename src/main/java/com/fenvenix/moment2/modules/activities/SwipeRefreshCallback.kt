/*
 * Adapts a plain lambda to SwipeRefreshLayout's listener, running it on each pull-to-refresh.
 */
package com.fenvenix.moment2.modules.activities

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class SwipeRefreshCallback(private val refreshAction: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        refreshAction.invoke()
    }
}
