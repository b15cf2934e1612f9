package im.arena.chat.fragment

import android.Manifest
import android.app.Application
import android.graphics.PorterDuff
import android.icu.text.CompactDecimalFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.chat.R
import im.arena.chat.adapter.ChatAdapter
import im.arena.chat.adapter.ChatDateAdapter
import im.arena.chat.adapter.ChatLoadMoreAdapter
import im.arena.chat.commons.EndlessRecyclerView
import im.arena.chat.databinding.ChatFragmentBinding
import im.arena.chat.dialog.ChatLoginDialogFragment
import im.arena.chat.dialog.ChatRegisterDialogFragment
import im.arena.chat.model.Events
import im.arena.chat.viewmodel.ChatViewModel
import im.arena.commons.LogLevel
import im.arena.commons.Logger
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.ViewData
import im.arena.commons.gone
import im.arena.commons.goneViews
import im.arena.commons.hasPermission
import im.arena.commons.visible
import im.arena.commons.visibleViews
import im.arena.realtimedata.Environment
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.ChatMessage
import im.arena.realtimedata.model.ExternalUser
import java.util.Locale

/*
 * Use Chat.configure() to configure it and Chat.newInstance() to get new instance of fragment
 */

private typealias OnChatWatcher = (
        text: CharSequence?,
        start: Int,
        before: Int,
        count: Int
) -> Unit

class Chat : Fragment(), View.OnClickListener, EndlessRecyclerView.Callback,
    ChatLoginDialogFragment.LoginCallBack, ChatRegisterDialogFragment.RegisterCallBack, ChatAdapter.Listener {

    /*
    * Views, adapters and view model used to show states and events
    * */
    private lateinit var chatFragmentBinding: ChatFragmentBinding
    private val chatDateAdapter = ChatDateAdapter()
    private val chatLoadMoreAdapter = ChatLoadMoreAdapter()
    private val chatAdapter = ChatAdapter(this)
    /**
     * Adapter order decides row order: the load-more indicator comes first so it sits above the
     * oldest message, then the date row, then the messages.
     */
    private val concatAdapter = ConcatAdapter(chatLoadMoreAdapter, chatDateAdapter, chatAdapter)
    private var alertDialog: AlertDialog? = null
    private val chatViewModel: ChatViewModel by viewModels()
    /**
     * Built on first use. It reads no state itself and only toggles the send button by whether the
     * text is empty.
     */
    private val onTextChanged: OnChatWatcher by lazy {
        { text, _, _, _ ->
            if (text?.isEmpty() == true) disableButtonSend()
            else enableButtonSend()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ConstraintLayout {
        /*
        * This method must be invoked, this will inflate fragment view using
        * ViewBinding and set event listener to fragment lifeCycle
        * */
        val binding = ChatFragmentBinding.inflate(inflater, container, false)
        /*
        * Check if Chat is properly configured
        * */
        isInitialized()
        // Assigned only after the configure check, so an unconfigured Chat throws before any
        // observer or listener can touch the binding.
        chatFragmentBinding = binding
        // The view model follows the fragment lifecycle. The LiveData observers registered below
        // follow this view's, so a view made again after onDestroyView does not add a second set.
        lifecycle.addObserver(chatViewModel)
        //livedata observers configuration
        chatViewModel.observeRecentMessages(viewLifecycleOwner)
        chatViewModel.observePreviousMessages(viewLifecycleOwner)
        chatViewModel.observeLogout(viewLifecycleOwner)
        chatViewModel.observeRegister(viewLifecycleOwner)
        chatViewModel.observeCached(viewLifecycleOwner)
        chatViewModel.observeUsersOnline(viewLifecycleOwner)
        chatViewModel.observeSendMessages(viewLifecycleOwner)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //UI configurations
        setupViews()
        //profile image
        updateUserState()
        //before loading content, we need to identify the current user
        when {
            // The SSO check comes before isLogged, so an SSO user is registered again each time
            // the view is created rather than loading straight from cache.
            ChatViewModel.isLoggedSso() -> {
                //user is logged via SSO, recall sso registration
                registerUserSso()
            }
            ChatViewModel.isLogged() -> {
                //user is already logged
                loadCached()
            }
            else -> {
                //no user logged yet, ask the user to log in
                showDialogLogin()
            }
        }
    }

    override fun onDestroy() {
        alertDialog?.dismiss()
        super.onDestroy()
    }
    /*
    * Just invoke the corresponding call to ChatViewModel
    * */
    override fun loadMore() {
        // Shows the load-more row until observePreviousMessages reports success or error.
        chatLoadMoreAdapter.setPaging(true)
        chatViewModel.loadPreviousMessages()
    }

    override fun onScrolled(
        recyclerView: RecyclerView?,
        dx: Int,
        dy: Int
    ) {
        super.onScrolled(recyclerView, dx, dy)
        //hide users online button when the user starts scrolling
        if (dy > 0 || (dy < 0 && chatFragmentBinding.chatFragmentPopupUsersOnline.root.isVisible && chatViewModel.liveDataUsersOnline.value?.data != null)) {
            chatFragmentBinding.chatFragmentPopupUsersOnline.root.gone()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The popup reappears only when scrolling stops and online data has arrived at least once.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && chatViewModel.liveDataUsersOnline.value?.data != null) {
            //only show the information when the scroll gets stopped
            chatFragmentBinding.chatFragmentPopupUsersOnline.root.visible()
        }
    }

    /*
    * Clicks on chat messages are ignored
    * */
    override fun onClickChat(view: View?, position: Int) {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.chat_fragment_profile -> {
                //toggle the login popup
                togglePopupLogin()
            }
            R.id.chat_fragment_button_retry -> {
                //retry
                loadCached()
            }
            R.id.chat_popup_login_text_view_login -> {
                //login popup menu item clicked
                showDialogLogin()
            }
            R.id.chat_popup_login_text_view_logout -> {
                //logout
                logout()
            }
            R.id.chat_fragment_button_send -> {
                // Sending requires a logged user. Without one the login dialog opens and the text
                // is kept.
                if (!ChatViewModel.isLogged()) {
                    //no user logged, discourage the user to send messages
                    showDialogLogin()
                    return
                }
                // The length is checked again here. Empty text disables the button instead of
                // sending anything.
                if ((chatFragmentBinding.chatFragmentEditTextMessage.text?.length
                        ?: 0) > 0
                ) {
                    //send message
                    chatViewModel.sendMessage(chatFragmentBinding.chatFragmentEditTextMessage.text.toString())
                    // Clearing the text fires onTextChanged with empty text, which disables the
                    // button. observeSendMessages enables it again on success or error.
                    chatFragmentBinding.chatFragmentEditTextMessage.text?.clear()
                } else disableButtonSend()
            }
        }
    }

    /*
    * Communication between ChatLoginDialogFragment and Chat
    * */
    override fun onClickSso() {
        //notify that sso has been clicked
        liveDataEvents().postValue(Events.SSO_REQUIRED)
    }

    override fun onClickRegister() {
        //user has clicked on register instead of login show dialog to register user
        showDialogRegister()
    }

    /*
    * Communication between ChatRegisterDialogFragment and Chat
    * */
    override fun onRegistered(nickname: String) {
        //get the nickname and register the user
        chatViewModel.register(nickname, writeKey)
    }

    override fun onNotRegister() {
        // Dismissing registration reloads only when nothing is shown, so existing messages are
        // kept.
        if (chatAdapter.currentList.isEmpty())
            loadCached()
    }

    private fun setupViews() {
        //this is recyclerview our adapter, our list and load more paging
        chatFragmentBinding.chatFragmentRecyclerView.apply {
            adapter = concatAdapter
            layoutManager = LinearLayoutManager(context)
            callback(this@Chat)
        }
        //provide click listeners
        chatFragmentBinding.chatFragmentPopupLogin.chatPopupLoginTextViewLogin.setOnClickListener(this)
        chatFragmentBinding.chatFragmentPopupLogin.chatPopupLoginTextViewLogout.setOnClickListener(
            this
        )
        chatFragmentBinding.chatFragmentProfile.setOnClickListener(this)
        chatFragmentBinding.chatFragmentButtonRetry.setOnClickListener(this)
        chatFragmentBinding.chatFragmentButtonSend.setOnClickListener(this)
        //watch message length, to avoid sending empty messages
        chatFragmentBinding.chatFragmentEditTextMessage.doOnTextChanged(onTextChanged)
    }

    private fun updateUserState() {
        //show the profile image of the current user
        chatFragmentBinding.chatFragmentProfile.photo(ChatViewModel.currentUser()?.image).build()
    }


    private fun showErrorLoadChat() {
        //this method is invoked when the chat could not be loaded
        chatFragmentBinding.chatFragmentProgressContent.hide()
        chatFragmentBinding.chatFragmentRecyclerView.gone()
        chatFragmentBinding.chatFragmentGroupSendMessage.gone()
        chatFragmentBinding.chatFragmentButtonRetry.visible()
    }

    private fun showLoadingChat() {
        //just waiting for chat history
        chatFragmentBinding.chatFragmentProgressContent.show()
        chatFragmentBinding.chatFragmentRecyclerView.gone()
        chatFragmentBinding.chatFragmentButtonRetry.gone()
        chatFragmentBinding.chatFragmentGroupSendMessage.gone()
    }

    private fun showSuccessChat(chatList: List<ChatMessage>) {
        //after getting chat history with success,
        // we show to users messages enabling the send message
        chatFragmentBinding.chatFragmentProgressContent.hide()
        chatFragmentBinding.chatFragmentButtonRetry.gone()
        chatFragmentBinding.chatFragmentRecyclerView.visible()
        // The send box is shown and the scroll runs only after the diff is committed, so the last
        // position exists in the adapter.
        chatAdapter.submitList(chatList) {
            chatFragmentBinding.apply {
                chatFragmentGroupSendMessage.visible()
                chatFragmentRecyclerView.scrollToPosition(chatList.size - 1)
            }
        }
    }

    private fun showDialogRegister() {
        //show a dialog fragment to allow the user set a nickName
        hidePopupLogin()
        val fragment =
            ChatRegisterDialogFragment.listener(this)
                .newInstance()
        fragment.show(childFragmentManager)
    }

    private fun showDialogLogin() {
        //show a dialog fragment with sso,
        // navigate to register page or register a new user
        hidePopupLogin()
        val fragment = ChatLoginDialogFragment.listener(this)
            .newInstance()
        fragment.show(childFragmentManager)
    }

    private fun logout() {
        //logout the user
        hidePopupLogin()
        chatViewModel.logout()
    }

    /**
     * Every path that starts loading first closes the login popup so it does not cover the list.
     */
    private fun loadCached() {
        hidePopupLogin()
        chatViewModel.loadCached(writeKey, slug)
    }

    private fun registerUserSso() {
        hidePopupLogin()
        chatViewModel.register(writeKey, ChatViewModel.externalUser())
    }

    private fun togglePopupLogin() {
        /*
        * just toggle the chat_fragment_popup_login view visibility
        * */
        if (chatFragmentBinding.chatFragmentPopupLogin.root.isVisible) hidePopupLogin()
        else showPopupLogin()
    }

    private fun hidePopupLogin() {
        chatFragmentBinding.chatFragmentPopupLogin.root.gone()
    }

    private fun showPopupLogin() {
        /*
        * show the logout options when a user is logged, otherwise the login option
        * */
        chatFragmentBinding.chatFragmentPopupLogin.apply {
            root.visible()
            // A logged user sees "logged as" and logout. Otherwise only login is shown.
            if (ChatViewModel.isLogged()) {
                chatPopupLoginTextViewLogin.gone()
                // A logged user without a name shows the label with an empty name.
                chatPopupLoginTextViewLoggedAs.text = getString(
                    R.string.chat_fragment_popup_logged, ChatViewModel.currentUser()?.name ?: ""
                )
                // view is the fragment root. It is null when no view exists, and then these views
                // keep their current visibility.
                view?.visibleViews(
                    chatPopupLoginViewDivider,
                    chatPopupLoginTextViewLoggedAs,
                    chatPopupLoginTextViewLogout
                )
            } else {
                view?.goneViews(
                    chatPopupLoginViewDivider,
                    chatPopupLoginTextViewLoggedAs,
                    chatPopupLoginTextViewLogout
                )
                chatPopupLoginTextViewLogin.visible()
            }
        }
    }

    private fun disableButtonSend() {
        //this method must disable send button when the length of editText is empty
        chatFragmentBinding.chatFragmentButtonSend.apply {
            // Lower alpha and a gray tint mark the button as disabled. enableButtonSend() restores
            // full alpha and the blue tint.
            isClickable = false
            alpha = 0.2f
            setColorFilter(
                ContextCompat.getColor(context, R.color.chat_gray),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    private fun enableButtonSend() {
        //this method must enable send button when the length of editText is not empty
        chatFragmentBinding.chatFragmentButtonSend.apply {
            isClickable = true
            alpha = 1F
            setColorFilter(
                ContextCompat.getColor(context, R.color.chat_curios_blue),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /*
    * When the cached data is loaded with success the recent messages are loaded,
    * otherwise the error is shown to the user
    * */
    private fun ChatViewModel.observeCached(owner: LifecycleOwner) {
        // Recent messages are requested only after the cache load succeeds. An error leaves the
        // retry button, which calls loadCached() again.
        liveDataCached.observe(owner) {
            when (it.status) {
                ViewData.Status.SUCCESS -> {
                    /*
                    * loadRecentMessages does not need parameters
                    * */
                    chatViewModel.loadRecentMessages()
                }
                ViewData.Status.ERROR -> {
                    Toast.makeText(context, it.error?.message, Toast.LENGTH_LONG).show()
                    showErrorLoadChat()
                }
                else -> {
                    /*
                    * progress
                    * */
                }
            }
        }
    }

    private fun ChatViewModel.observeRegister(owner: LifecycleOwner) {
        liveDataRegister.observe(owner) {
            when (it.status) {
                ViewData.Status.LOADING -> {
                    showLoadingChat()
                }
                ViewData.Status.SUCCESS -> {
                    /*
                    * Refresh the profile image and load the chat
                    * */
                    updateUserState()
                    // Starts the chain register, then loadCached, then observeCached SUCCESS, then
                    // loadRecentMessages, then observeRecentMessages SUCCESS, which finally shows
                    // the list and the send box.
                    loadCached()
                }
                ViewData.Status.ERROR -> {
                    /*
                    * Just show user the error message
                    * */
                    Toast.makeText(context, it.error?.message, Toast.LENGTH_LONG).show()
                    showErrorLoadChat()
                }
            }
        }
    }

    private fun ChatViewModel.observeUsersOnline(owner: LifecycleOwner) {
        liveDataUsersOnline.observe(owner) {
            if (it.status == ViewData.Status.SUCCESS) {
                chatFragmentBinding.chatFragmentPopupUsersOnline.chatPopupOnlineUsersTextViewUsers.apply {
                    // A missing count shows as 0. The plural form is chosen from the raw count and
                    // the compact text fills the placeholder. For example, 1500 selects the
                    // "other" form with "1.5K". Locale.ENGLISH keeps the suffix the same whatever
                    // the device locale.
                    val usersOnline = it.data?.onlineCount ?: 0
                    val usersOnlineFormatted = CompactDecimalFormat.getInstance(
                        Locale.ENGLISH,
                        CompactDecimalFormat.CompactStyle.SHORT,
                    ).format(usersOnline)
                    text = context.resources.getQuantityString(
                        R.plurals.chat_popup_login_online_users,
                        usersOnline,
                        usersOnlineFormatted
                    )
                    visible()
                }
                chatFragmentBinding.chatFragmentPopupUsersOnline.root.visible()
            }
        }
    }

    private fun ChatViewModel.observeSendMessages(owner: LifecycleOwner) {
        liveDataSendMessages.observe(owner) {
            when (it.status) {
                ViewData.Status.SUCCESS -> {
                    // Builds a new list with the sent message at the end, because currentList is
                    // read-only and the adapter diffs against a new list instance.
                    val chatMessageList = chatAdapter.currentList + it.data
                    chatAdapter.submitList(chatMessageList)
                    chatFragmentBinding.chatFragmentRecyclerView.apply {
                        scrollToPosition(chatMessageList.size - 1)
                    }
                    enableButtonSend()
                }
                ViewData.Status.ERROR -> {
                    enableButtonSend()
                    Toast.makeText(context, it.error?.message, Toast.LENGTH_LONG).show()
                }
                else -> Unit
            }
        }
    }

    private fun ChatViewModel.observeLogout(owner: LifecycleOwner) {
        liveDataLogout.observe(owner) {
            when (it.status) {
                ViewData.Status.SUCCESS -> {
                    updateUserState()
                    // After logout the profile image is refreshed and recent messages load without
                    // the cache step.
                    chatViewModel.loadRecentMessages()
                }
                ViewData.Status.ERROR -> {
                    // A failed logout leaves the chat in the error state with retry, which goes
                    // through loadCached().
                    showErrorLoadChat()
                    Toast.makeText(context, it.error?.message, Toast.LENGTH_LONG).show()
                }
                else -> Unit
            }
        }
    }

    private fun ChatViewModel.observeRecentMessages(owner: LifecycleOwner) {
        liveDataStreamingMessages.observe(owner) {
            when (it.status) {
                ViewData.Status.LOADING -> {
                    showLoadingChat()
                }
                ViewData.Status.SUCCESS -> {
                    // Anything already shown, including older pages added by loadMore, is dropped
                    // so the fresh history replaces it.
                    chatAdapter.submitList(emptyList())
                    showSuccessChat(it.data ?: emptyList())
                }
                ViewData.Status.ERROR -> {
                    showErrorLoadChat()
                    Toast.makeText(context, it.error?.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun ChatViewModel.observePreviousMessages(
        owner: LifecycleOwner
    ) {
        liveDataLoadPreviousStreamingMessages.observe(owner) {
            when (it.status) {
                ViewData.Status.SUCCESS -> {
                    it.data?.let { data ->
                        val chatMessageList = data + chatAdapter.currentList
                        chatAdapter.submitList(chatMessageList)
                    }
                    // Paging is ended on both success and error. Otherwise the endless scroll
                    // would not request another page and the load-more row would stay visible.
                    chatFragmentBinding.chatFragmentRecyclerView.stopPaging()
                    chatLoadMoreAdapter.setPaging(false)
                }
                ViewData.Status.ERROR -> {
                    chatFragmentBinding.chatFragmentRecyclerView.stopPaging()
                    chatLoadMoreAdapter.setPaging(false)
                }
                else -> Unit
            }
        }
    }

    /*
    * Companion object
    * */
    companion object {

        /*
        * Just declare the environment and the log level
        * */
        private var environment: Environment = Environment.PRODUCTION
        private var logLevel: LogLevel = LogLevel.NONE

        internal lateinit var writeKey: String
        internal lateinit var slug: String

        /*
        * Chat events exposed to the host app
        * */
        internal val mutableSingleLiveData: MutableSingleLiveData<Events> =
            MutableSingleLiveData()

        /**
         * The host observes this to react to events such as SSO_REQUIRED, which is posted when SSO
         * is chosen in the login dialog.
         */
        fun liveDataEvents(): MutableSingleLiveData<Events> {
            return mutableSingleLiveData
        }

        private const val EXCEPTION_MESSAGE =
            "Chat not configured! Call Chat.newInstance() in Activity onCreate() method."

        /*
        * This is used to tell the chat about the logged user
        * */
        fun loggedUser(externalUser: ExternalUser) {
            // Stores the host's user. registerUserSso() reads it back through
            // ChatViewModel.externalUser().
            ChatViewModel.externalUser(externalUser)
        }

        /*
        * This allow configure the chat log
        * */
        fun logLevel(logLevel: LogLevel): Companion {
            // logLevel and environment are read only inside configure(). They must be set before
            // configure() runs. Returning Companion allows chaining, for example
            // Chat.logLevel(...).environment(...).configure(...).
            this.logLevel = logLevel
            return this
        }

        /*
        * This allow configure the chat environment
        * */
        fun environment(environment: Environment = Environment.PRODUCTION): Companion {
            this.environment = environment
            return this
        }

        /**
         * Checks configuration here so a missing configure() fails when the fragment is created,
         * not later when its view is inflated.
         */
        fun newInstance(): Chat {
            isInitialized()
            return Chat()
        }

        /*
        * This must be invoked before newInstance() call
        * invoke super class App onCreate() method
        * or declare the chat implementation in onCreate() in App container
        * */
        fun configure(context: Application, writeKey: String, slug: String) {
            /*
            * tests if the chat has INTERNET permission, otherwise make realtime chat
            * wouldn't work as expected without it
            * */
            if (!context.hasPermission(Manifest.permission.INTERNET)) {
                // Thrown before any SDK setup, so nothing is configured and writeKey and slug stay
                // unset.
                throw IllegalArgumentException("INTERNET permission is required.")
            }
            /*
            * realtime analytics configuration
            * */
            Analytics.configure(context.applicationContext as Application, writeKey)
            /*
            * realtime chat configuration
            * */
            RealTimeData.logLevel(logLevel)
                .configure(context.applicationContext, environment)

            Logger.configure(logLevel, Chat::class.java.simpleName)
            /*
            * init globals using sdk call
            * */
            Companion.writeKey = writeKey
            Companion.slug = slug
        }

        /*
        * Throws when Chat.configure() has not been called
        * */
        private fun isInitialized() {
            // Throws only when neither writeKey nor slug has been set. configure() assigns both
            // together as its last step, so after a configure() that returned normally both are
            // set, and after one that threw neither is.
            if (!Companion::writeKey.isInitialized && !Companion::slug.isInitialized)
                throw IllegalAccessException(EXCEPTION_MESSAGE)
        }
    }
}
