package com.fenvenix.moment2

import com.fenvenix.moment2.network.ApiClient
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import java.nio.file.Paths
import org.robolectric.Robolectric
import stubserver.StandInServer

/**
 * Starts the stand-in server (stubs/server) once per test JVM and points the app at it through
 * the `moment.server` setting, before any screen or service builds its client.
 */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start(Paths.get("stubs/server/seed.json")).also {
            System.setProperty("moment.server", it.url())
            // On a device Retrofit answers on the main thread; it picks that mode only when it
            // finds the Dalvik VM, so the client is built while the VM name reads so.
            okhttp3.internal.platform.Platform.get()
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            try {
                ApiClient.apiService
            } finally {
                System.setProperty("java.vm.name", vm)
            }
            // What the system does when the app starts: the manifest's content providers start.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.fenvenix.moment2.firebaseinitprovider")
            Robolectric.setupContentProvider(PicassoProvider::class.java, "com.fenvenix.moment2.com.squareup.picasso")
        }
    }
}
