/*
 * Drives the chat fragment inside the example host, one test per user job, and checks both the
 * screen and the in-process ChatServer. Each test calls start() first. Most then seed messages
 * with send and either register with registerAs or dismiss the register dialog with closeRegister.
 * Rendered rows are compared as strings of the form "date: …", "sender: name time | text" or
 * "received: name time | text". settle { … } is used to wait until the condition holds before
 * asserting. ChatViewModel.currentUser() is read as a static, so the logged-in user is checked
 * without going through the fragment.
 */
package im.arena.chat

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import im.arena.chat.dialog.ChatLoginDialogFragment
import im.arena.chat.dialog.ChatRegisterDialogFragment
import im.arena.chat.example.ExampleActivity
import im.arena.chat.fragment.Chat
import im.arena.chat.viewmodel.ChatViewModel
import im.arena.realtimedata.ChatServer
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.SocketRepository
import im.arena.realtimedata.model.Join
import im.arena.realtimedata.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** One test a job of ../shared/JOBS.md, through the example host. */
class JobsTest : ChatScreen() {

    @Test
    fun configureAndCreate() {
        val screen = start()
        assertTrue(chat.isResumed)
        assertTrue(screen.chatFragmentProfile.isShown)
    }

    @Test
    fun openWithNoUserShowsTheLoginDialogThatCantBeCancelled() {
        start()
        val login = dialog as ChatLoginDialogFragment
        // The login dialog shows exactly these three texts, in this order.
        assertEquals(listOf("Join the chat", "Login with SSO", "Register a nickname"), texts(login.requireView()))
        // Pressing back must not dismiss the login dialog, so the dialog still showing afterwards
        // is the pass condition.
        login.requireDialog().onBackPressed()
        settle()
        assertTrue(login.requireDialog().isShowing)
    }

    @Test
    fun ssoRegistersTheHostsUser() {
        start()
        val first = chat
        click(dialog!!.requireView().findViewById(R.id.chat_dialog_fragment_login_button_sso))
        settle { ChatViewModel.currentUser() != null && rows().isNotEmpty() }
        // Logging in by SSO replaces the chat fragment instance rather than reusing it.
        assertNotSame(first, chat)
        // The registered id comes from the host's SSO_USER, not from myId().
        assertEquals(ExampleActivity.SSO_USER.id, ChatViewModel.currentUser()!!._id)
        assertEquals("Ada", ChatViewModel.currentUser()!!.name)
        assertTrue(screen.chatFragmentConstraintSendMessage.isShown)
        val users = screen.chatFragmentPopupUsersOnline.chatPopupOnlineUsersTextViewUsers
        settle { users.isShown }
        // Only this device's socket is in the room, so the count is 1 and the text uses the
        // singular "user".
        assertEquals("1 user online", users.text.toString())
    }

    @Test
    fun registerANickname() {
        start()
        val register = openRegister()
        // With the name still empty, OK is ignored: the register dialog stays up and no user is
        // set.
        click(register.findViewById(R.id.chat_dialog_fragment_register_button_ok))
        assertTrue(dialog is ChatRegisterDialogFragment)
        assertNull(ChatViewModel.currentUser())
        registerAs("Bob", register)
        assertEquals("Bob", ChatViewModel.currentUser()!!.name)
        // The registered id equals myId(), so messages seeded with userId = myId() are rendered as
        // "sender" rows.
        assertEquals(myId(), ChatViewModel.currentUser()!!._id)
        assertTrue(screen.chatFragmentConstraintSendMessage.isShown)
    }

    @Test
    fun closingTheRegisterDialogLoadsTheChatReadOnly() {
        start()
        // A message sent before the dialog closes still appears once the chat loads read-only.
        send("hello")
        closeRegister()
        assertNull(ChatViewModel.currentUser())
        assertEquals("hello", rows().last().substringAfterLast(" | "))
        assertFalse(screen.chatFragmentButtonRetry.isShown)
    }

    @Test
    fun readRecentMessagesLive() {
        start()
        // Both messages fall on the same day, so one date header precedes them, and only "mine"
        // matches the user's id.
        val mine = send("mine", userId = myId(), name = "Bob")
        val theirs = send("theirs")
        registerAs("Bob")
        assertEquals(
            listOf(
                "date: " + time(mine.createdAt, "MMMM dd, yyyy"),
                "sender: Bob ${time(mine.createdAt)} | mine",
                "received: Eve ${time(theirs.createdAt)} | theirs"
            ), rows()
        )
        // The message arrives through the live feed after loading, giving 4 rows: 1 header plus 3
        // messages.
        val live = send("live")
        settle { rows().size == 4 }
        assertEquals("received: Eve ${time(live.createdAt)} | live", rows().last())
    }

    @Test
    fun sendAMessage() {
        start()
        registerAs("Bob")
        val edit = screen.chatFragmentEditTextMessage
        edit.setText("hello")
        // The send button becomes clickable as soon as the box holds text.
        assertTrue(screen.chatFragmentButtonSend.isClickable)
        click(screen.chatFragmentButtonSend)
        settle { rows().last().endsWith("hello") }
        assertEquals("", edit.text.toString())
        assertTrue(rows().last().startsWith("sender: Bob "))
        // The server's main channel holds exactly the one sent message.
        assertEquals(listOf("hello"), ChatServer.recent(room._id!!, room.mainChannelId!!, 10).map { it.message!!.text })
    }

    @Test
    fun loadOlderMessagesAtTheTop() {
        start()
        // Timestamps run from today + 1 to today + 30, all within the last 30 ms. Message 1 is
        // therefore the oldest and message 30 the newest.
        val today = System.currentTimeMillis() - 30
        val sent = (1..30).map { send("message $it", createdAt = today + it) }
        closeRegister()
        // After the first load, the view model reports another page to fetch, since 30 messages
        // are seeded.
        assertTrue(ViewModelProvider(chat)[ChatViewModel::class.java].hasNextPage)
        val recyclerView = screen.chatFragmentRecyclerView
        // The concatenated adapter holds the load-more row first and the messages third.
        val (loadMore, _, messages) = (recyclerView.adapter as ConcatAdapter).adapters
        // Scrolling far up reaches the top, which shows one load-more row. That row is removed
        // once the older page, containing message 1, arrives.
        recyclerView.scrollBy(0, -100000)
        assertEquals(1, loadMore.itemCount)
        settle { rows().any { it.endsWith("message 1") } }
        assertEquals(0, loadMore.itemCount)
        // Each page has its own date header: 30 messages and 2 headers.
        assertEquals(32, messages.itemCount)
        // At the top, the first rows are today's date header and then the oldest message.
        recyclerView.scrollToPosition(0)
        settle()
        assertEquals(
            listOf("date: " + time(today, "MMMM dd, yyyy"), "received: Eve ${time(sent[0].createdAt)} | message 1"),
            rows().take(2)
        )
        val live = send("live")
        settle { rows().last().endsWith("live") }
        assertEquals("received: Eve ${time(live.createdAt)} | live", rows().last())
    }

    @Test
    fun usersOnlinePopup() {
        start()
        (1..20).forEach { send("message $it") }
        closeRegister()
        val popup = screen.chatFragmentPopupUsersOnline
        settle { popup.root.isShown }
        assertEquals("1 user online", popup.chatPopupOnlineUsersTextViewUsers.text.toString())
        // A second SocketRepository is a separate connection. Joining as "zed" raises the distinct
        // online users to 2 and switches the text to the plural.
        val other = SocketRepository()
        other.connect()
        other.joinUser(Join(room._id, room.siteId, User("zed", false, "Zed", null)))
        settle { popup.chatPopupOnlineUsersTextViewUsers.text.startsWith("2") }
        assertEquals("2 users online", popup.chatPopupOnlineUsersTextViewUsers.text.toString())
        // Disconnecting removes this socket from ChatServer, which is a process-wide object and
        // would otherwise keep counting it.
        other.disconnect()
        val recyclerView = screen.chatFragmentRecyclerView
        // A small scroll up hides the popup, and scrolling back down shows it again.
        recyclerView.scrollBy(0, -50)
        assertFalse(popup.root.isShown)
        recyclerView.smoothScrollBy(0, 50)
        settle { popup.root.isShown }
        assertTrue(popup.root.isShown)
    }

    @Test
    fun profileMenuLoginAndLogout() {
        start()
        val popup = screen.chatFragmentPopupLogin
        click(screen.chatFragmentProfile)
        // With no user, the profile menu offers only "Login". Tapping it closes the popup.
        assertEquals(listOf("Login"), texts(popup.root))
        click(popup.chatPopupLoginTextViewLogin)
        assertFalse(popup.root.isShown)
        send("mine", userId = myId(), name = "Bob")
        registerAs("Bob")
        assertTrue(rows().last().startsWith("sender: "))
        click(screen.chatFragmentProfile)
        assertEquals(listOf("Logged as Bob", "Logout"), texts(popup.root))
        click(popup.chatPopupLoginTextViewLogout)
        // After logout, the user's own message is re-rendered as "received", so no "sender" row
        // remains.
        settle { rows().last().startsWith("received: ") }
        assertNull(ChatViewModel.currentUser())
        assertTrue(rows().none { it.startsWith("sender: ") })
        // Two clicks on the profile open and then close the menu.
        click(screen.chatFragmentProfile)
        click(screen.chatFragmentProfile)
        assertFalse(popup.root.isShown)
    }

    @Test
    fun errorThenRetry() {
        start()
        // A blank channel makes ChatServer.room fail its require with "Unknown chat". That message
        // surfaces as a toast, and the retry button is shown.
        Chat.configure(activity.application, ExampleActivity.WRITE_KEY, " ")
        click(openRegister().findViewById(R.id.chat_dialog_fragment_register_image_view_close))
        assertEquals("Unknown chat", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.chatFragmentButtonRetry.isShown)
        // A non-blank channel lets the retry load the messages and hide the retry button.
        Chat.configure(activity.application, ExampleActivity.WRITE_KEY, "retried")
        click(screen.chatFragmentButtonRetry)
        settle { screen.chatFragmentRecyclerView.isShown }
        assertFalse(screen.chatFragmentButtonRetry.isShown)
    }

    @Test
    fun socketFollowsTheFragmentLifecycle() {
        start()
        closeRegister()
        val socket = RealTimeData.instance().socketRepository
        // The fragment's socket has joined the room and counts as the single online user.
        assertEquals(room._id, ChatServer.roomOf(socket))
        assertEquals(1, ChatServer.online(room._id))
        // Destroying the fragment disconnects the socket, so it has no room and the count drops to
        // 0.
        destroy()
        assertNull(ChatServer.roomOf(socket))
        assertEquals(0, ChatServer.online(room._id))
    }
}
