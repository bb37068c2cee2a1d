package com.fenvenix.moment2.modules.post

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.core.MomentApplication
import g.a.a.b.i_2
import g.a.a.b.j0
import g.a.a.b.l_2
import g.a.a.b.u0.c
import g.a.a.b.v0.k_2
import g.a.a.b.v0.p

class VideoPlayerActivity : BaseActivity() {

    /**
     * One instance for the activity's lifetime, passed on each call to buildDataSourceFactory.
     */
    private val dataSourceFactory = p()
    private var player: j0? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        trackScreen("Video Viewer")

        val bundle = intent.extras

        // With no extras or no URL nothing is played, and player stays null. The close button
        // still works.
        if (bundle != null) {
            val url = bundle.getString(ARG_URL)

            if (url != null) {
                playVideo(url)
            }
        }

        findViewById<View>(R.id.videoplayer_imageview_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    private fun buildDataSourceFactory(): k_2.a {
        return (application as MomentApplication).buildMediaSourceFactory(dataSourceFactory)
    }

    private fun playVideo(url: String) {
        val playerView = findViewById<View>(R.id.exoplayer) as SimpleExoPlayerView

        // Uri.parse does not validate the string.
        val uri = Uri.parse(url)

        // Assigned before the view is bound, so the non-null assertions below hold.
        player = l_2.f(i_2(this@VideoPlayerActivity, null, 1), c())
        playerView.player = player
        player!!.p0(g.a.a.b.s0.c0.l_2(uri, buildDataSourceFactory(), Handler(), null))
        player!!.d(true)
    }

    override fun onDestroy() {
        // Skipped when no video was started, because player is still null.
        player?.r0()
        super.onDestroy()
    }

    companion object {

        private const val ARG_URL = "url"

        fun newIntent(context: Context, url: String): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(ARG_URL, url)
            return intent
        }
    }
}
