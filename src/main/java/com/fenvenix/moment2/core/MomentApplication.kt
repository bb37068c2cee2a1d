/*
 * Sets up process-wide state at startup. It records itself as a globally reachable instance,
 * initializes the Joda time zone data, and starts database setup early. It also builds ExoPlayer
 * data source factories: a default source layered over an HTTP source that carries the app's user
 * agent, with both sharing one bandwidth meter.
 */
package com.fenvenix.moment2.core

import androidx.multidex.MultiDexApplication
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

import com.fenvenix.moment2.utils.DatabaseHolder

import net.danlew.android.joda.JodaTimeAndroid

class MomentApplication: MultiDexApplication() {

    companion object {
        @JvmStatic
        var instance: MomentApplication? = null
            /**
             * Only this class can assign instance, so it stays null until onCreate runs.
             */
            private set

        @JvmStatic
        var token: String? = null
    }

    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(
            Util.getUserAgent(this, packageName),
            bandwidthMeter
        )
    }

    fun buildMediaSourceFactory(bandwidthMeter: DefaultBandwidthMeter): DataSource.Factory {
        // The default factory handles local URIs itself and passes network URIs to the HTTP
        // factory.
        return DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        JodaTimeAndroid.init(this)

        //预初始化
        DatabaseHolder.initialize()
    }

}
