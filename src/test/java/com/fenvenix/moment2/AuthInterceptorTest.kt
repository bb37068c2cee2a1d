/*
 * Checks that ApiClient.AuthInterceptor adds the token saved in setUp to requests for the app's
 * server and leaves it off requests to an S3 host. Each test sends one request through a client
 * that carries only that interceptor, then reads the Authorization header the local server
 * recorded.
 */
package com.fenvenix.moment2

import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.saveToken
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start(InetAddress.getLoopbackAddress(), 0)
        "abc123".saveToken()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Sends a GET through the app's interceptor; every host name resolves to the local server. */
    private fun authorizationSentTo(url: HttpUrl): String? {
        server.enqueue(MockResponse())
        val client = OkHttpClient.Builder()
            .dns(object : Dns { override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress()) })
            .addInterceptor(ApiClient.AuthInterceptor())
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().close()
        return server.takeRequest().getHeader("Authorization")
    }

    @Test
    fun apiRequestCarriesTheStoredToken() {
        // The expected header has two spaces between Token and the key.
        assertEquals("Token  abc123", authorizationSentTo(server.url("/api/profiles/me/")))
    }

    @Test
    fun s3RequestGoesWithoutTheToken() {
        // Same local server and port with only the host name changed; the client's DNS still
        // routes it to loopback.
        val s3Url = server.url("/uploads/video.mp4").newBuilder().host("moment-uploads.s3.amazonaws.com").build()
        assertNull(authorizationSentTo(s3Url))
    }
}
