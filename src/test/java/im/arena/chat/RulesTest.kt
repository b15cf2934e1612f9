/*
 * Checks the smaller rules that the user jobs depend on: configuration preconditions, nickname
 * length, when sending is allowed, date grouping, view-model errors before chat info exists, and
 * one-page-at-a-time paging. Most tests go through the same ChatScreen helpers as the job tests.
 * The view-model and paging tests instead build their objects directly, without the chat screen.
 */
package im.arena.chat

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.commons.EndlessRecyclerView
import im.arena.chat.dialog.ChatLoginDialogFragment
import im.arena.chat.dialog.ChatRegisterDialogFragment
import im.arena.chat.fragment.Chat
import im.arena.chat.viewmodel.ChatViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The rules that the jobs rest on. */
class RulesTest : ChatScreen() {

    @Test
    fun configureNeedsInternetAndNewInstanceNeedsConfigure() {
        val application = RuntimeEnvironment.getApplication()
        // Here configure throws IllegalArgumentException even though the key and slug are not
        // blank.
        assertThrows(IllegalArgumentException::class.java) { Chat.configure(application, "key", "slug") }
        // The static writeKey and slug fields are cleared by reflection, so newInstance then
        // throws IllegalAccessException.
        listOf("writeKey", "slug").forEach { Chat::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        assertThrows(IllegalAccessException::class.java) { Chat.newInstance() }
    }

    @Test
    fun registerNeedsThreeCharacters() {
        start()
        val register = openRegister()
        val name = register.findViewById<TextView>(R.id.chat_dialog_fragment_register_edit_text_name)
        val ok = register.findViewById<TextView>(R.id.chat_dialog_fragment_register_button_ok)
        // OK starts dimmed at alpha 0.2. Two characters keep it unclickable; three make it
        // clickable at full alpha.
        assertEquals(0.2f, ok.alpha)
        name.text = "ab"
        assertFalse(ok.isClickable)
        assertEquals(0.2f, ok.alpha)
        name.text = "abc"
        assertTrue(ok.isClickable)
        assertEquals(1f, ok.alpha)
        val outcomes = mutableListOf<String>()
        // With a replaced listener, the click is shown to report only onRegistered with the typed
        // nickname.
        ChatRegisterDialogFragment.listener(object : ChatRegisterDialogFragment.RegisterCallBack {
            override fun onRegistered(nickname: String) { outcomes += nickname }
            override fun onNotRegister() { outcomes += "not registered" }
        })
        click(ok)
        assertEquals(listOf("abc"), outcomes)
    }

    @Test
    fun sendNeedsTextAndAUser() {
        start()
        closeRegister()
        val edit = screen.chatFragmentEditTextMessage
        val send = screen.chatFragmentButtonSend
        // The send button is clickable for any non-empty text.
        edit.setText("a")
        assertTrue(send.isClickable)
        edit.setText("")
        assertFalse(send.isClickable)
        edit.setText("hi")
        // Sending without a user opens the login dialog instead and keeps the typed text.
        click(send)
        assertTrue(dialog is ChatLoginDialogFragment)
        assertEquals("hi", edit.text.toString())
    }

    @Test
    fun dateHeadersAndOwnMessages() {
        start()
        val today = System.currentTimeMillis()
        // yesterday is 86,400,000 ms earlier, so each message gets its own date header. The null
        // name renders as an empty name, leaving two spaces after "received:".
        val yesterday = today - 24 * 3600 * 1000
        send("mine", userId = myId(), name = "Bob", createdAt = today)
        send("earlier", name = null, createdAt = yesterday)
        registerAs("Bob")
        assertEquals(
            listOf(
                "date: " + time(yesterday, "MMMM dd, yyyy"),
                "received:  ${time(yesterday)} | earlier",
                "date: " + time(today, "MMMM dd, yyyy"),
                "sender: Bob ${time(today)} | mine"
            ), rows()
        )
    }

    @Test
    fun viewModelNeedsTheChatInfoFirst() {
        // The view model is built with an empty SavedStateHandle, so it has no chat info. Both
        // loads report "Invalid Chat Info", and sending reports "Invalid Cached".
        val viewModel = ChatViewModel(SavedStateHandle())
        viewModel.loadRecentMessages()
        assertEquals("Invalid Chat Info", viewModel.liveDataStreamingMessages.value!!.error!!.message)
        viewModel.loadPreviousMessages()
        assertEquals("Invalid Chat Info", viewModel.liveDataLoadPreviousStreamingMessages.value!!.error!!.message)
        viewModel.sendMessage("hi")
        assertEquals("Invalid Cached", viewModel.liveDataSendMessages.value!!.error!!.message)
    }

    @Test
    fun endlessRecyclerViewAsksForOnePageAtATime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loads = 0
        val view = EndlessRecyclerView(activity)
        view.layoutManager = LinearLayoutManager(activity)
        view.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // One hundred rows of at least 60 px give a list far taller than the screen.
            override fun getItemCount() = 100
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(activity).apply { minHeight = 60 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        }
        view.callback(object : EndlessRecyclerView.Callback {
            override fun loadMore() {
                loads++
            }
        })
        activity.setContentView(view)
        view.scrollToPosition(99)
        settle()
        // A short scroll up that stays below the top asks for nothing.
        view.scrollBy(0, -300)
        assertEquals(0, loads)
        // Reaching the top asks for exactly one load.
        view.scrollBy(0, -100000)
        assertEquals(1, loads)
        // Leaving the top and reaching it again does not ask again while the page is still
        // pending.
        view.scrollBy(0, 300)
        view.scrollBy(0, -100000)
        assertEquals(1, loads)
        // stopPaging allows loading again, so the next time the list reaches the top it asks a
        // second time.
        view.stopPaging()
        view.scrollBy(0, 300)
        view.scrollBy(0, -100000)
        assertEquals(2, loads)
    }
}
