/*
 * Drives a chat screen by loading a room's cached info, streaming recent messages, paging older
 * ones, sending messages, registering users and tracking who is online, and reports each step as
 * LOADING, SUCCESS or ERROR on its own live data. Message results go through one path: the
 * repository stream is paired with the reactions for the room, each message gets its favorite flag
 * and sender side, and messages are grouped by day with a DATE header row before each day. The
 * paging window, the has-next flag and the cached room are kept in the SavedStateHandle, while the
 * logged user lives in the companion and is shared by every instance. loadCached must succeed
 * before the message and send methods, which otherwise report ERROR at once. The socket connects
 * on ON_CREATE and disconnects on ON_DESTROY, and only if the view model has been added to a
 * Lifecycle.
 */
package im.arena.chat.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import im.arena.analytics.Analytics
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.ViewData
import im.arena.commons.formatByPattern
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.ChatInfo
import im.arena.realtimedata.model.ChatMessage
import im.arena.realtimedata.model.ChatMessageType
import im.arena.realtimedata.model.ExternalUser
import im.arena.realtimedata.model.Join
import im.arena.realtimedata.model.LoggedUser
import im.arena.realtimedata.model.PresenceInfo
import im.arena.realtimedata.model.Publisher
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.User

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel(), LifecycleObserver {

    companion object {
        /**
         * Starting size of the message window; loadPreviousMessages doubles it on each call, so it
         * goes 20, 40, 80.
         */
        const val PER_PAGE = 20
        private const val INSTANCE_STATE_CACHED = "instanceStateCached"
        private const val INSTANCE_STATE_TOTAL_PER_PAGE = "instanceStateTotalPerPage"
        private const val INSTANCE_STATE_HAS_NEXT_PAGE = "instanceStateHasNextPage"

        /**
         * These sit in the companion, so the signed-in user and the pending external user are
         * shared by all ChatViewModel instances and outlive any one of them.
         */
        private var loggedUser: LoggedUser? = null
        private var externalUser: ExternalUser? = null

        /**
         * Holds an external user until register(writeKey, externalUser) succeeds, which clears it.
         */
        fun externalUser(externalUser: ExternalUser) {
            this.externalUser = externalUser
        }

        internal fun externalUser(): ExternalUser? {
            return externalUser
        }

        internal fun clearExternalUser() {
            externalUser = null
        }

        /**
         * True only while a pending external user is held, that is, between externalUser(...) and
         * a successful register or clearExternalUser.
         */
        internal fun isLoggedSso(): Boolean {
            return externalUser != null
        }

        internal fun isLogged(): Boolean {
            return loggedUser != null
        }

        internal fun currentUser(): LoggedUser? {
            return loggedUser
        }
    }

    private var publisherList: List<Publisher> = emptyList()
    private var chatInfoList: List<ChatInfo> = emptyList()
    private var chatMessageList: List<ChatMessage> = listOf()
    private var listenerRegistrationRealtime: Disposable? = null
    private var listenerPreviousMessages: Disposable? = null
    private var listenerUsersOnlineRealtime: Disposable? = null
    private val compositeDisposable = CompositeDisposable()
    internal val liveDataStreamingMessages: MutableSingleLiveData<ViewData<List<ChatMessage>>> = MutableSingleLiveData()
    internal val liveDataUsersOnline: MutableSingleLiveData<ViewData<PresenceInfo>> = MutableSingleLiveData()
    internal val liveDataLoadPreviousStreamingMessages: MutableSingleLiveData<ViewData<List<ChatMessage>>> = MutableSingleLiveData()
    internal val liveDataRegister: MutableSingleLiveData<ViewData<Unit>> = MutableSingleLiveData()
    internal val liveDataLogout: MutableSingleLiveData<ViewData<Unit>> = MutableSingleLiveData()
    internal val liveDataSendMessages: MutableSingleLiveData<ViewData<ChatMessage>> = MutableSingleLiveData()
    internal val liveDataCached: MutableSingleLiveData<ViewData<Cached>> = MutableSingleLiveData()

    /**
     * Read from savedStateHandle on every access, so the window survives process recreation;
     * PER_PAGE is used until a value has been stored.
     */
    internal var totalPerPage: Int
        get() = savedStateHandle.get<Int>(INSTANCE_STATE_TOTAL_PER_PAGE) ?: PER_PAGE
        set(value) {
            savedStateHandle.set(INSTANCE_STATE_TOTAL_PER_PAGE, value)
        }

    /**
     * Stays true until loadRecentMessages has compared a result against the window.
     */
    internal var hasNextPage: Boolean
        get() = savedStateHandle.get<Boolean>(INSTANCE_STATE_HAS_NEXT_PAGE) ?: true
        set(value) {
            savedStateHandle.set(INSTANCE_STATE_HAS_NEXT_PAGE, value)
        }

    /**
     * SavedStateHandle.set only accepts types a Bundle can hold, so Cached must be one of them or
     * the setter throws.
     */
    internal var cached: Cached?
        get() = savedStateHandle.get<Cached>(INSTANCE_STATE_CACHED)
        set(value) {
            savedStateHandle.set(INSTANCE_STATE_CACHED, value)
        }

    fun loadCached(writeKey: String, channel: String) {
        // Returns the stored value only when both chatInfo and settings are present; a Cached
        // missing either is fetched again.
        if (cached?.chatInfo != null && cached?.settings != null) {
            liveDataCached.value = ViewData(ViewData.Status.SUCCESS, cached)
            return
        }
        // Each emission appends to chatInfoList and publisherList instead of replacing them, so
        // repeated emissions accumulate entries.
        compositeDisposable.add(
            RealTimeData.instance().cachedRepository.chat(writeKey, channel)
                .doOnNext { cached ->
                    cached.chatInfo?.let { chatInfo ->
                        chatInfoList = chatInfoList.plus(chatInfo)
                    }
                    cached.publisher?.let { publisher ->
                        publisherList = publisherList.plus(publisher)
                    }
                    // Must be stored before userJoined, which reads the room and site ids from
                    // cached.
                    this.cached = cached
                    userJoined()
                    // loadUsersOnline disposes any earlier presence subscription, so repeated
                    // emissions leave one presence stream running.
                    loadUsersOnline()
                }.doOnSubscribe {
                    liveDataCached.postValue(ViewData(ViewData.Status.LOADING, null))
                }.subscribe({
                    liveDataCached.value = ViewData(ViewData.Status.SUCCESS, it)
                }, {
                    liveDataCached.value = ViewData(ViewData.Status.ERROR, null, it)
                })
        )
    }

    /**
     * Needs loadCached to have stored a chat with a non-empty _id and mainChannelId; otherwise it
     * reports ERROR without touching the stream.
     */
    fun loadRecentMessages() {
        val chatRoomId = cached?.chatInfo?._id
        val channelId = cached?.chatInfo?.mainChannelId
        if (chatRoomId.isNullOrEmpty() || channelId.isNullOrEmpty()) {
            liveDataStreamingMessages.value = ViewData(ViewData.Status.ERROR, null, Throwable("Invalid Chat Info"))
            return
        }
        // Only one realtime stream is kept, and calling again restarts it with the current
        // totalPerPage.
        listenerRegistrationRealtime?.dispose()

        // With the combiner form of flatMap, each reactions list emitted for a message list is
        // paired with that same message list; the reactions Observable becomes a Flowable with a
        // buffer, so no lists are dropped under backpressure.
        listenerRegistrationRealtime = RealTimeData.instance().chatRepository.loadRecentMessages(
            chatRoomId,
            channelId,
            totalPerPage
        ).flatMap({
            RealTimeData.instance().reactionsRepository.findAllByChat(cached?.chatInfo?._id, loggedUser?._id)
                .toFlowable(BackpressureStrategy.BUFFER)
        }, BiFunction { chatMessageList: List<ChatMessage>, reactionsList: List<Reactions> ->
            Pair(chatMessageList, reactionsList)
        }).map { (chatMessages, reactionsList) ->
            // Update ChatMessage favorite and totalReactions
            updateContentChatMessageList(
                chatMessages,
                reactionsList
            )
            // groupBy keeps days in first-seen order, not sorted: messages on 05/01, 05/02 and
            // again 05/01 give the groups 05/01 (two messages) and then 05/02.
            val groupByDate = groupByDate(chatMessages)
            addHeaderByDate(groupByDate)
        }.doOnNext {
            // True only when the emitted messages fill the requested window. For example, 17
            // messages against a window of 20 gives false. The DATE headers that addHeaderByDate
            // adds are not counted.
            hasNextPage = totalPerPage == it.count { chatMessage -> chatMessage.chatMessageType != ChatMessageType.DATE }
            // Each emission replaces the whole list, DATE headers included; loadPreviousMessages
            // takes its cursor from it.
            chatMessageList = it
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Posted on the subscribing thread, before observeOn's first drain, so LOADING can't
            // land after a fast SUCCESS.
            .doOnSubscribe {
                liveDataStreamingMessages.postValue(ViewData(ViewData.Status.LOADING, null))
            }
            .subscribe({
                liveDataStreamingMessages.value = ViewData(ViewData.Status.SUCCESS, it)
            }, {
                liveDataStreamingMessages.value = ViewData(ViewData.Status.ERROR, null, it)
            })
    }

    /**
     * Same precondition as loadRecentMessages, and it reports on its own live data.
     */
    fun loadPreviousMessages() {
        val chatRoomId = cached?.chatInfo?._id
        val channelId = cached?.chatInfo?.mainChannelId
        if (chatRoomId.isNullOrEmpty() || channelId.isNullOrEmpty()) {
            liveDataLoadPreviousStreamingMessages.value = ViewData(ViewData.Status.ERROR, null, Throwable("Invalid Chat Info"))
            return
        }
        // The window doubles before the query, so 20 becomes 40 and then 80; the value is
        // persisted and a later loadRecentMessages also requests this larger window.
        totalPerPage += totalPerPage

        // Held apart from the realtime stream, which keeps bringing new messages.
        listenerPreviousMessages?.dispose()

        // The cursor is the first message that is not a DATE header, or null when the list is
        // empty or holds only headers.
        listenerPreviousMessages = RealTimeData.instance().chatRepository.loadPreviousMessages(
            chatRoomId,
            channelId,
            chatMessageList.firstOrNull { it.chatMessageType != ChatMessageType.DATE },
            totalPerPage
        ).flatMap({
            RealTimeData.instance().reactionsRepository.findAllByChat(chatRoomId, loggedUser?._id)
                .toFlowable(BackpressureStrategy.BUFFER)
        }, BiFunction { chatMessageList: List<ChatMessage>, reactionsList: List<Reactions> ->
            Pair(chatMessageList, reactionsList)
        }).map { (chatMessages, reactionsList) ->
            // Update ChatMessage favorite and totalReactions
            updateContentChatMessageList(
                chatMessages,
                reactionsList
            )
            val groupByDate = groupByDate(chatMessages)
            addHeaderByDate(groupByDate)
        }.doOnSubscribe {
            // This sits above subscribeOn, so it runs on an io thread; postValue is required there
            // because setting LiveData.value off the main thread throws.
            liveDataLoadPreviousStreamingMessages.postValue(ViewData(ViewData.Status.LOADING, null))
        }.doOnNext {
            // Older rows go in front of the list kept so far. The first message that isn't a DATE
            // header is the cursor passed on the next call, so this order must match the display order.
            chatMessageList = it + chatMessageList
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                liveDataLoadPreviousStreamingMessages.value = ViewData(ViewData.Status.SUCCESS, it)
            }, {
                liveDataLoadPreviousStreamingMessages.value = ViewData(ViewData.Status.ERROR, null, it)
            })
    }

    /**
     * Needs the publish key from settings and the site and channel ids from chatInfo; without a
     * logged user the name and image go as null and the user id as an empty string.
     */
    fun sendMessage(text: String, mediaUrl: String? = null, isGif: Boolean = false) {
        val graphqlPubApiKey = cached?.settings?.graphqlPubApiKey
        val siteId = cached?.chatInfo?.siteId
        val channelId = cached?.chatInfo?.mainChannelId
        if (graphqlPubApiKey.isNullOrEmpty() || siteId.isNullOrEmpty() || channelId.isNullOrEmpty()) {
            liveDataSendMessages.value = ViewData(ViewData.Status.ERROR, null, Throwable("Invalid Cached"))
            return
        }
        compositeDisposable.add(
            RealTimeData.instance().chatRepository.sendMessage(
                channelId,
                siteId,
                graphqlPubApiKey,
                text,
                loggedUser?.image,
                mediaUrl,
                loggedUser?.name,
                loggedUser?._id ?: "",
                isGif
            ).doOnSubscribe {
                // Above subscribeOn, so this runs on an io thread and has to use postValue.
                liveDataSendMessages.postValue(ViewData(ViewData.Status.LOADING, null))
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    liveDataSendMessages.value = ViewData(ViewData.Status.SUCCESS, it)
                }, {
                    liveDataSendMessages.value = ViewData(ViewData.Status.ERROR, null, it)
                })
        )
    }

    /**
     * Does nothing when externalUser is null, so no LOADING or ERROR is emitted; inside the block
     * the parameter shadows the companion field of the same name.
     */
    fun register(writeKey: String, externalUser: ExternalUser?) {
        externalUser?.let {
            compositeDisposable.add(
                RealTimeData.instance().chatRepository
                    .addUser(writeKey, externalUser)
                    .doOnNext { user ->
                        clearExternalUser()
                        // The returned user becomes the shared logged user, and the socket is told
                        // about it, only after the pending external user has been dropped.
                        loggedUser = user
                        changeUser(user)
                    }
                    .doOnSubscribe {
                        liveDataRegister.postValue(ViewData(ViewData.Status.LOADING, null))
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // SUCCESS carries no data; callers read the new user through
                        // currentUser().
                        liveDataRegister.value = ViewData(ViewData.Status.SUCCESS, null, null)
                    }, {
                        liveDataRegister.value = ViewData(ViewData.Status.ERROR, null, it)
                    })
            )
        }
    }

    /**
     * Takes name before writeKey, the reverse of the other overload, and builds the ExternalUser
     * from Analytics.userId() and the typed name; the pending external user is left as it is.
     */
    fun register(name: String, writeKey: String) {
        compositeDisposable.add(
            RealTimeData.instance().chatRepository
                .addUser(writeKey, ExternalUser(Analytics.userId(), name))
                .doOnNext { user ->
                    loggedUser = user
                    changeUser(user)
                }
                .doOnSubscribe {
                    liveDataRegister.postValue(ViewData(ViewData.Status.LOADING, null))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    liveDataRegister.value = ViewData(ViewData.Status.SUCCESS, null, null)
                }, {
                    liveDataRegister.value = ViewData(ViewData.Status.ERROR, null, it)
                })
        )
    }

    /**
     * Only the shared logged user is cleared here; no repository or socket call is made, so the
     * socket keeps the last user it was given.
     */
    fun logout() {
        clearUser()
        liveDataLogout.value = ViewData(ViewData.Status.SUCCESS)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        // Connects once the owning lifecycle reaches ON_CREATE; loadCached then joins the room
        // over this socket.
        RealTimeData.instance().socketRepository.connect()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        RealTimeData.instance().socketRepository.disconnect()
        // The realtime listeners are disposed after the socket disconnects, and the
        // compositeDisposable is left for onCleared.
        stopStreaming()
    }

    override fun onCleared() {
        // This covers the subscriptions from loadCached, sendMessage and both register calls; the
        // three listener fields are not in it and are disposed only by stopStreaming or when they
        // are replaced.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Without a logged user the join is anonymous, using Analytics.userId() as the id with a null
     * name and image; with one, its _id, name and image are sent.
     */
    private fun userJoined() {
        RealTimeData.instance().socketRepository.joinUser(
            Join(
                roomId = cached?.chatInfo?._id,
                siteId = cached?.chatInfo?.siteId,
                user = User(
                    id = loggedUser?._id ?: Analytics.userId(),
                    anonymous = loggedUser?._id.isNullOrEmpty(),
                    username = loggedUser?.name,
                    image = loggedUser?.image
                )
            )
        )
    }

    /**
     * The parameter shadows the companion loggedUser, so the socket update uses the user just
     * returned by the server.
     */
    private fun changeUser(loggedUser: LoggedUser) {
        RealTimeData.instance().socketRepository.updateUser(
            User(
                id = loggedUser._id,
                anonymous = loggedUser._id.isNullOrEmpty(),
                username = loggedUser.name,
                image = loggedUser.image
            )
        )
    }

    private fun loadUsersOnline() {
        listenerUsersOnlineRealtime?.dispose()

        listenerUsersOnlineRealtime = RealTimeData.instance().socketRepository.usersOnline()
            .doOnSubscribe {
                liveDataUsersOnline.postValue(ViewData(ViewData.Status.LOADING, null))
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                liveDataUsersOnline.value = ViewData(ViewData.Status.SUCCESS, it)
            }, {
                liveDataUsersOnline.value = ViewData(ViewData.Status.ERROR, null, it)
            })
    }

    /**
     * After this, each load method starts a fresh subscription when it is called again.
     */
    private fun stopStreaming() {
        listenerUsersOnlineRealtime?.dispose()
        listenerRegistrationRealtime?.dispose()
        listenerPreviousMessages?.dispose()
        listenerUsersOnlineRealtime = null
        listenerRegistrationRealtime = null
    }

    private fun clearUser() {
        loggedUser = null
    }

    /**
     * Messages are changed in place before grouping, so the DATE headers added later never go
     * through these updates.
     */
    private fun updateContentChatMessageList(
        chatMessages: List<ChatMessage>,
        reactionsList: List<Reactions>
    ) {
        chatMessages.forEach {
            updateReactions(it, reactionsList, loggedUser?._id)
            updateChatMessageType(it, loggedUser?._id)
        }
    }

    /**
     * alreadyFavorited is true only when the first reaction whose itemId equals the message key is
     * "love" by userId; later matches are ignored. totalReactions comes from the message's own
     * reactions map, with 0 when there is no "love" entry.
     */
    private fun updateReactions(chatMessage: ChatMessage, reactionsList: List<Reactions>?, userId: String?) {
        reactionsList?.firstOrNull { reactions ->
            reactions.itemId == chatMessage.key
        }.let { reactions ->
            chatMessage.alreadyFavorited =
                reactions?.reaction == "love" && reactions.userId == userId
            chatMessage.totalReactions = chatMessage.reactions?.get("love") ?: 0
        }
    }

    private fun updateChatMessageType(chatMessage: ChatMessage, userId: String?) {
        // Without a user every message is RECEIVED; with one, a message counts as SENDER when
        // either the sender's anonymousId or uid matches the user id.
        chatMessage.chatMessageType = when {
            userId == null -> {
                ChatMessageType.RECEIVED
            }
            chatMessage.sender?.anonymousId == userId || chatMessage.sender?.uid == userId -> {
                ChatMessageType.SENDER
            }
            else -> {
                ChatMessageType.RECEIVED
            }
        }
    }

    private fun groupByDate(chatMessages: List<ChatMessage>): Map<String, List<ChatMessage>> {
        // Messages are keyed by the formatted day text of createdAt, so all messages on one
        // calendar day share a group.
        return chatMessages.groupBy {
            Date(it.createdAt).formatByPattern("MM/dd/yyyy")
        }
    }

    /**
     * Each day becomes a DATE header followed by that day's messages; three messages over two days
     * give five rows.
     */
    private fun addHeaderByDate(groupByDate: Map<String, List<ChatMessage>>): List<ChatMessage> {
        val list = mutableListOf<ChatMessage>()
        groupByDate.entries.forEach {
            val dayMessages = it.value.toMutableList()
            // Parsing the day key back gives midnight of that day, which becomes the header's
            // timestamp.
            val dayStart = parseByPattern(it.key, "MM/dd/yyyy").time
            val header = ChatMessage(
                dayStart,
                chatMessageType = ChatMessageType.DATE
            )
            dayMessages.add(0, header)
            list.addAll(dayMessages)
        }
        return list
    }

    // Parses the date text, falling back to the current date when it cannot be parsed
    private fun parseByPattern(
        input: String,
        pattern: String,
        timeZone: TimeZone? = null,
        locale: Locale = Locale.getDefault()
    ): Date {
        return try {
            val simpleDateFormat = SimpleDateFormat(pattern, locale)
            // A null timeZone keeps the SimpleDateFormat default zone, which is how
            // addHeaderByDate calls it.
            timeZone?.let {
                simpleDateFormat.timeZone = it
            }
            simpleDateFormat.parse(input) ?: Date()
        } catch (parseException: ParseException) {
            Date()
        }
    }
}
