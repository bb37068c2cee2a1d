/*
 * Plays an HLS stream from a URL passed in the intent. onCreate reads the url extra and, when it
 * is present, builds an ExoPlayer and attaches it to the PlayerView. Playback starts as soon as
 * the player is ready. The close button behaves like back. The player exists only after playVideo
 * runs and is released in onDestroy, so without a URL it stays null and there is nothing to
 * release.
 */
package com.fenvenix.moment2.modules.post

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.core.MomentApplication

class VideoPlayerActivity : BaseActivity() {

    /**
     * Despite its name this holds a bandwidth meter, which is passed to the application's
     * buildMediaSourceFactory.
     */
    private val dataSourceFactory = DefaultBandwidthMeter()
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        trackScreen("Video Viewer")

        val bundle = intent.extras

        // With no extras or no url the screen opens without a player.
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

    private fun buildDataSourceFactory(): DataSource.Factory {
        return (application as MomentApplication).buildMediaSourceFactory(dataSourceFactory)
    }

    private fun playVideo(url: String) {
        val playerView = findViewById<View>(R.id.exoplayer) as PlayerView

        val uri = Uri.parse(url)

        player = SimpleExoPlayer.Builder(this@VideoPlayerActivity, DefaultRenderersFactory(this@VideoPlayerActivity, 1)).setTrackSelector(DefaultTrackSelector(this@VideoPlayerActivity)).build()
        playerView.player = player
        // HlsMediaSource expects the URL to point to an HLS playlist.
        player!!.prepare(HlsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri))
        // Begins playing as soon as enough media is buffered, without waiting for user input.
        player!!.playWhenReady = true
    }

    override fun onDestroy() {
        // Releases the player's codecs and network resources when the screen is destroyed.
        player?.release()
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
