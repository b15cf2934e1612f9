package im.arena.chat.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import im.arena.chat.R
import im.arena.chat.fragment.Chat
import im.arena.chat.model.Events
import im.arena.commons.LogLevel
import im.arena.realtimedata.Environment
import im.arena.realtimedata.model.ExternalUser

/**
 * The host's part: configure the chat, show it, and answer SSO_REQUIRED with the host's own user.
 */
class ExampleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        Chat.logLevel(LogLevel.DEBUG).environment(Environment.PRODUCTION).configure(application, WRITE_KEY, SLUG)
        if (savedInstanceState == null) showChat()
        Chat.liveDataEvents().observe(this) {
            if (it == Events.SSO_REQUIRED) {
                // The host signs its user in with its own SSO, then hands that user to the chat.
                Chat.loggedUser(SSO_USER)
                // The shown Chat goes first: its ON_DESTROY disconnects the socket that the new Chat connects.
                supportFragmentManager.findFragmentById(android.R.id.content)?.let {
                    supportFragmentManager.beginTransaction().remove(it).commitNow()
                }
                showChat()
            }
        }
    }

    private fun showChat() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, Chat.newInstance()).commit()
    }

    companion object {
        const val WRITE_KEY = "example-write-key"
        const val SLUG = "example-chat"
        val SSO_USER = ExternalUser("example-sso-user", "Ada")
    }
}
