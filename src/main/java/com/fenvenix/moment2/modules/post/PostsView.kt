/*
 * Base view for post screens, given PostCallbacks through Callback, with loading and redraw hooks.
 */
package com.fenvenix.moment2.modules.post

import com.fenvenix.moment2.Callback

interface PostsView : Callback<PostCallbacks> {

    fun setLoadingState(autoload: Boolean, indicator: Boolean)

    fun refreshView()

}
