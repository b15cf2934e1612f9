/*
 * Base class for Robolectric tests that drive ExampleActivity and read the Chat screen. A test
 * calls start first: it grants permissions, builds the activity through resume, points Chat at
 * this instance's room and settles. The getters then look up the fragment, its binding and the top
 * dialog afresh on each access. The helpers tap views as touch events and read the list rows as
 * strings. close destroys the activity after every test.
 */
package im.arena.chat

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.chat.databinding.ChatFragmentBinding
import im.arena.chat.example.ExampleActivity
import im.arena.chat.example.ExampleStart
import im.arena.chat.fragment.Chat
import im.arena.chat.viewmodel.ChatViewModel
import im.arena.commons.formatByPattern
import im.arena.realtimedata.ChatServer
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.ChatInfo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date
import java.util.UUID

/**
 * Runs the example host with the Chat fragment, and reads what its screen shows. The chat server
 * and the logged user outlive a test, so each test starts logged out, in a room of its own.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ChatScreen {
    /**
     * Null before start and after destroy; the getters below throw with !! then.
     */
    private var controller: ActivityController<ExampleActivity>? = null
    val activity: ExampleActivity get() = controller!!.get()
    /**
     * Looked up on each access, because ExampleActivity swaps in a new Chat on SSO_REQUIRED, and a
     * kept reference would point at the removed one.
     */
    val chat: Chat get() = activity.supportFragmentManager.findFragmentById(android.R.id.content) as Chat
    /**
     * Rebound from the current Chat's view on each access; requireView throws if that view does
     * not exist.
     */
    val screen: ChatFragmentBinding get() = ChatFragmentBinding.bind(chat.requireView())
    /**
     * The last dialog in the child fragment manager, or null when none is present.
     */
    val dialog: DialogFragment? get() = chat.childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh random slug.
     */
    private val slug = "room-" + UUID.randomUUID()
    val cached: Cached get() = ChatServer.room(ExampleActivity.WRITE_KEY, slug)
    /**
     * Throws until the server has room info for this slug.
     */
    val room: ChatInfo get() = cached.chatInfo!!

    @Before
    fun logOut() {
        // A throwaway ViewModel with an empty SavedStateHandle serves only to run logout.
        ChatViewModel(SavedStateHandle()).logout()
        ChatViewModel.clearExternalUser()
    }

    @After
    fun close() = destroy()

    fun start(): ChatFragmentBinding {
        ExampleStart().grantManifestPermissions()
        // setup runs create, start and resume, and ExampleActivity configures Chat with its own
        // slug in onCreate; the next line configures again with this test's slug.
        controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        Chat.configure(activity.application, ExampleActivity.WRITE_KEY, slug)
        settle()
        return screen
    }

    fun destroy() {
        // Safe to call twice, since the chain is skipped once controller is null.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    /** Lets the main looper and the background work run, until the condition holds. */
    fun settle(until: () -> Boolean = { true }) {
        // Up to 300 rounds of 20 ms looper time and a 5 ms sleep, at most 6 s of looper time. The
        // condition is checked only from round 10, so even the default runs 11 idles before
        // returning. If the condition never holds, it returns after the last round without
        // failing.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (it >= 10 && until()) return
            Thread.sleep(5)
        }
    }

    /** A finger's tap: down and up at the view's centre, through its touch handling. */
    fun click(view: View) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Coordinates are relative to the view, and down and up share one timestamp.
            val event = MotionEvent.obtain(time, time, it, view.width / 2f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            // recycle is safe here because dispatchTouchEvent handles the event synchronously.
            event.recycle()
        }
        settle()
    }

    /** Taps the login dialog's register link; returns the register dialog's view. */
    fun openRegister(): View {
        // Throws if no dialog is shown.
        click(dialog!!.requireView().findViewById(R.id.chat_dialog_fragment_login_text_view_register))
        // Read again after the click, because the register dialog is now the last one.
        return dialog!!.requireView()
    }

    fun registerAs(name: String, register: View = openRegister()) {
        // The default argument is evaluated at the call, so when no view is passed the register
        // dialog is opened first.
        register.findViewById<TextView>(R.id.chat_dialog_fragment_register_edit_text_name).text = name
        click(register.findViewById(R.id.chat_dialog_fragment_register_button_ok))
        // Waits until a user is logged in and the list shows at least one row.
        settle { ChatViewModel.currentUser() != null && rows().isNotEmpty() }
    }

    fun closeRegister() {
        click(openRegister().findViewById(R.id.chat_dialog_fragment_register_image_view_close))
        // Closing without registering must still leave rows on screen.
        settle { rows().isNotEmpty() }
    }

    /** Another device writes to the room, as a user of that id and name. */
    fun send(text: String, userId: String = "eve", name: String? = "Eve", createdAt: Long = System.currentTimeMillis()) =
        ChatServer.send(room.mainChannelId!!, room.siteId!!, cached.settings!!.graphqlPubApiKey!!, text, null, null, name, userId, createdAt)
            .also { ChatServer.channelChanges.onNext(room.mainChannelId!!) }

    /**
     * Formats a time the way the rows do, so tests can build expected strings.
     */
    fun time(createdAt: Long, pattern: String = "HH:mm") = Date(createdAt).formatByPattern(pattern)

    fun myId() = Analytics.userId()

    /** Each row the list shows: "date: ...", "sender: ..." or "received: ...", then its texts. */
    fun rows(): List<String> {
        // Only attached children are read, so rows scrolled off and recycled are not listed.
        val recyclerView: RecyclerView = screen.chatFragmentRecyclerView
        return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }.map { row ->
            val kind = when {
                // Checked in order. A row with none of these ids, such as the load-more
                // ProgressBar, counts as "loading". A sender row whose texts are "Ada 14:05" and
                // "hi" becomes "sender: Ada 14:05 | hi".
                row.findViewById<View>(R.id.view_holder_date_text_view_date) != null -> "date"
                row.findViewById<View>(R.id.view_holder_chat_sender_text_view_message) != null -> "sender"
                row.findViewById<View>(R.id.view_holder_chat_received_text_view_message) != null -> "received"
                else -> "loading"
            }
            "$kind: " + texts(row).joinToString(" | ")
        }
    }

    fun texts(view: View): List<String> = when {
        // Hidden views drop their whole subtree. Unlike ExampleStart's printTexts, empty texts are
        // skipped and hints are never used.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
