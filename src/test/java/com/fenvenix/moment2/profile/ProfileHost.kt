package com.fenvenix.moment2.profile

import android.app.Dialog
import android.os.Looper
import android.view.View
import com.fenvenix.moment2.R
import com.fenvenix.moment2.StandIn
import com.fenvenix.moment2.main.Session
import com.google.gson.JsonObject
import butterknife.internal.DebouncingOnClickListener
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test support for the profile, family and student tests. */
object ProfileHost {
    init {
        StandIn.server
    }

    /**
     * Signs up a new parent, makes them primary caregiver of a new family per name and signs the
     * app in as them; returns the user as the server sent it.
     */
    fun newParent(vararg families: String): JsonObject {
        val email = "parent" + System.nanoTime() + "@example.com"
        Session.call("POST", "profiles/create/", null,
            """{"email":"$email","password":"secret1","first_name":"Noor","last_name":"Haddad"}""")
        val token = Session.signIn(email, "secret1").get("token").asString
        families.forEach { Session.call("POST", "families/", token, """{"name":"$it"}""") }
        return Session.signIn(email, "secret1")
    }

    /** The id of the signed-in user's family with this name. */
    fun familyId(me: JsonObject, name: String): Int =
        me.getAsJsonArray("families").map { it.asJsonObject }.first { it.get("name").asString == name }.get("id").asInt

    fun token(me: JsonObject): String = me.get("token").asString

    /** The row of [table] with this id, as the server stores it. */
    fun row(table: String, id: Int): JsonObject? =
        StandIn.server.list(table).map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }

    /** Clicks [view] and lets the main thread run, so ButterKnife's click debounce is over before the next tap. */
    fun tap(view: View) {
        // ButterKnife turns clicks back on from a posted runnable; one left queued when an earlier
        // test ended would keep this click off.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Gives the signed-in user a value for each of the ten notification settings. */
    fun setAllNotifications(me: JsonObject) {
        val keys = listOf("comments_to_my_posts", "new_posts", "private_messages", "likes_to_my_posts", "weekly_digest",
            "daily_digest", "moment_updates", "important_posts", "calendar_event_updates", "calendar_event_reminders")
        Session.call("PATCH", "profiles/me/", token(me), keys.joinToString(",", "{", "}") { "\"notifications_$it\":1" })
        Session.signIn(me.get("email").asString, "secret1")
    }

    /** Taps the confirm button of the latest app dialog (showAlertDialog / showInfoDialog). */
    fun confirmLatestDialog() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val yes = dialog.findViewById<View>(R.id.alertdialog_layout_yes) ?: dialog.findViewById(R.id.infodialog_layout_yes)
        yes.performClick()
    }
}
