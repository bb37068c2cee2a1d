/*
 * Keeps the signed-in user, the session and push tokens, the selected roster, per-roster
 * timestamps, an app start count and the seen tutorials in one private SharedPreferences file,
 * with objects stored as Gson JSON. Each read and write reopens the preferences through
 * MomentApplication.instance, so that instance must be set before any member is used. Writes are
 * committed synchronously through a fresh Editor. The top-level functions at the end forward to
 * the object so callers need not name it.
 */
package com.fenvenix.moment2.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.fenvenix.moment2.core.MomentApplication
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Roster
import java.io.IOException
import java.util.LinkedHashSet

object AppPreferences {
    private val sharedPreferences: SharedPreferences
        get() = MomentApplication.instance!!.getSharedPreferences("MOMENT_SHARED_PREFS", Context.MODE_PRIVATE)

    val gson: Gson
        get() = ClientHolder.getClient()

    /**
     * Each access returns a new Editor, so a caller that puts and then commits must hold one
     * instance, as the let blocks below do.
     */
    private val editor: SharedPreferences.Editor?
        get() = sharedPreferences?.edit()

    /**
     * When nothing is saved, the empty default string makes Gson return null, so the result is
     * null.
     */
    val me: Me?
        get() {
            var user: Me? = null
            try {
                val json = sharedPreferences.getString("me", "")
                val gson = com.google.gson.Gson()
                user = gson.fromJson(json!!, Me::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return user
        }

    val pushToken: String
        get() = sharedPreferences.getString("pushToken", "")!!

    /**
     * Never returns null: with nothing stored, a roster with id -99 named "All Classes" is saved
     * and returned, so later reads find it.
     */
    val roster: Roster
        get() {
            var roster: Roster? = null
            try {
                val json = sharedPreferences.getString("roster", "")
                roster = gson.fromJson(json!!, Roster::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (roster == null) {
                val def = Roster(-99, "All Classes")
                saveRoster(def)
                roster = def
            }
            return roster
        }

    val appStartCount: Int
        get() = sharedPreferences.getInt("appStartCount", 0)

    val token: String
        get() = sharedPreferences.getString("token", "")!!

    val tutorials: Set<String>
        get() = sharedPreferences.getStringSet("tutorial", LinkedHashSet()) ?: LinkedHashSet()

    fun clearPreferences() {
        editor?.clear()?.commit()
    }

    fun isTutorialSeen(tutorialId: String): Boolean {
        return tutorials.contains(tutorialId)
    }

    fun markTutorialSeen(tutorialId: String) {
        // Copies into a new set because Android does not allow changes to the set that
        // getStringSet returns, and putting that same instance back may not be saved.
        val tutorials = LinkedHashSet<String>()
        tutorials.addAll(this.tutorials)
        tutorials.add(tutorialId)
        editor?.putStringSet("tutorial", tutorials)?.commit()
    }

    fun incrementAppStartCount() {
        var c = appStartCount
        // Caps the count at 2: starting from 0, calls store 1, then 2, and after that leave 2
        // unchanged.
        if (c < 2) {
            c++;
            editor?.putInt("appStartCount", c)?.commit()
        }
    }

    fun saveMe(me: Me) {
        editor?.let {
            it.putString("me", gson.toJson(me))
            it.commit()
        }
    }

    fun savePushToken(pushToken: String) {
        editor?.putString("pushToken", pushToken)?.commit()
    }

    fun saveRoster(roster: Roster) {
        editor?.let {
            it.putString("roster", gson.toJson(roster))
            it.commit()
        }
    }

    fun saveToken(sessionToken: String) {
        editor?.putString("token", sessionToken)?.commit()
    }

    /**
     * The key joins name and id, so "All Classes" with -99 gives "timestampAll Classes-99". The
     * Double is kept as its raw long bits because SharedPreferences has no double type. The
     * timestamp must be non-null.
     */
    fun saveRosterTimestamp(roster: Roster?, timestamp: Double?) {
        editor?.let {
            val key = "timestamp" + roster?.name + roster?.id
            it.putLong(key, java.lang.Double.doubleToRawLongBits(timestamp!!))
            it.commit()
        }
    }

    fun getRosterTimestamp(roster: Roster): Double {
        val key = "timestamp" + roster.name + roster.id
        // A key that was never saved returns 0, whose bits decode to 0.0.
        val time = sharedPreferences.getLong(key, 0)
        return java.lang.Double.longBitsToDouble(time)
    }
}

// Top-level forms of the AppPreferences members, as the rest of the app imports them.
fun getMe(): Me? = AppPreferences.me

/**
 * The JvmName stops this getter from compiling to getMe(), which would clash with the function
 * above; the other renamed getters below avoid the same clash.
 */
val me: Me?
    @JvmName("currentMe") get() = AppPreferences.me

fun Me.saveMe() = AppPreferences.saveMe(this)

fun getRoster(): Roster = AppPreferences.roster

val roster: Roster
    @JvmName("currentRoster") get() = AppPreferences.roster

fun saveRoster(roster: Roster) = AppPreferences.saveRoster(roster)

fun getToken(): String = AppPreferences.token

fun String.saveToken() = AppPreferences.saveToken(this)

fun getPushToken(): String = AppPreferences.pushToken

fun savePushToken(token: String) = AppPreferences.savePushToken(token)

var pushToken: String
    @JvmName("currentPushToken") get() = AppPreferences.pushToken
    set(value) = AppPreferences.savePushToken(value)

fun getAppStartCount(): Int = AppPreferences.appStartCount

val appStartCount: Int
    @JvmName("currentAppStartCount") get() = AppPreferences.appStartCount

fun incrementAppStartCount() = AppPreferences.incrementAppStartCount()

fun isTutorialSeen(tutorialId: String) = AppPreferences.isTutorialSeen(tutorialId)

fun markTutorialSeen(tutorialId: String) = AppPreferences.markTutorialSeen(tutorialId)

fun clearPreferences() = AppPreferences.clearPreferences()
