package com.fenvenix.moment2.main

import android.os.Looper
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.utils.AppPreferences
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test support for the main-screen, class and activity tests: the stand-in server as other users see it. */
object Session {
    private val http = OkHttpClient()

    init {
        StandIn.server
    }

    /** Calls the stand-in server's REST API as the user with [token]. */
    fun call(method: String, path: String, token: String?, body: String? = null): JsonElement? {
        val request = Request.Builder().url(StandIn.server.url() + "/api/" + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Token $it") } }
            .build()
        http.newCall(request).execute().use {
            check(it.isSuccessful) { "$method $path: ${it.code}" }
            val text = it.body?.string().orEmpty()
            return if (text.isBlank()) null else JsonParser.parseString(text)
        }
    }

    /** Signs in as another user; returns the token. */
    fun token(email: String, password: String): String =
        call("POST", "profiles/authenticate/", null, """{"email":"$email","password":"$password"}""")!!
            .asJsonObject.get("token").asString

    /** Signs the app in as this user (what sign-in stores), with [rosterId] as the chosen class. */
    fun signIn(email: String, password: String, rosterId: Int? = null): JsonObject {
        val me = call("POST", "profiles/authenticate/", null, """{"email":"$email","password":"$password"}""")!!.asJsonObject
        AppPreferences.saveToken(me.get("token").asString)
        AppPreferences.saveMe(Gson().fromJson(me, Me::class.java))
        rosterId?.let {
            val roster = call("GET", "v2/rosters/$it/", me.get("token").asString)!!
            AppPreferences.saveRoster(Gson().fromJson(roster, com.fenvenix.moment2.datatypes.Roster::class.java))
        }
        return me
    }

    /** Runs the main looper until [done] holds, letting network callbacks and background work in. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }
}
