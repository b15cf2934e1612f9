// Replaces the outside module im.arena.analytics (not served by any registry): a working stand-in.
package im.arena.analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object Analytics {
    private const val PREFERENCES = "im.arena.analytics"
    private const val USER_ID = "userId"

    private lateinit var preferences: SharedPreferences

    /**
     * Events would be sent under writeKey; this stand-in sends none.
     */
    @Suppress("UNUSED_PARAMETER")
    fun configure(application: Application, writeKey: String) {
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * The device's anonymous id: made on the first call and kept.
     */
    @Synchronized
    fun userId(): String = preferences.getString(USER_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(USER_ID, it).apply() }
}
