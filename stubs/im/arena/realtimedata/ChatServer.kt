// Replaces the chat server behind the outside module im.arena.realtimedata: an in-process,
// thread-safe stand-in that keeps the rooms, their messages and who is online.
package im.arena.realtimedata

import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.ChatInfo
import im.arena.realtimedata.model.ChatMessage
import im.arena.realtimedata.model.ExternalUser
import im.arena.realtimedata.model.Join
import im.arena.realtimedata.model.LoggedUser
import im.arena.realtimedata.model.Media
import im.arena.realtimedata.model.Message
import im.arena.realtimedata.model.Publisher
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.Sender
import im.arena.realtimedata.model.Settings
import im.arena.realtimedata.model.User
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.UUID

object ChatServer {
    private class Socket(var roomId: String? = null, var user: User? = null)

    private val sites = mutableMapOf<String, String>()
    private val rooms = mutableMapOf<String, Cached>()
    private val messages = mutableMapOf<String, MutableList<ChatMessage>>()
    private val sockets = mutableMapOf<SocketRepository, Socket>()

    /** The id of each channel whose messages change: the sender's answer goes first, then this. */
    val channelChanges: Subject<String> = PublishSubject.create<String>().toSerialized()

    /** The id of each room whose presence changes. */
    val roomChanges: Subject<String> = PublishSubject.create<String>().toSerialized()

    private fun newId() = UUID.randomUUID().toString()

    /** The room of that site (writeKey) and channel, made on its first request. */
    @Synchronized
    fun room(writeKey: String, channel: String): Cached {
        require(writeKey.isNotBlank() && channel.isNotBlank()) { "Unknown chat" }
        return rooms.getOrPut("$writeKey/$channel") {
            val siteId = sites.getOrPut(writeKey) { newId() }
            val channelId = newId()
            messages[channelId] = mutableListOf()
            Cached(ChatInfo(newId(), channelId, siteId), Settings(newId()), Publisher(siteId))
        }
    }

    private fun roomOfChannel(channelId: String): Cached =
        rooms.values.firstOrNull { it.chatInfo?.mainChannelId == channelId }
            ?: throw IllegalArgumentException("Unknown channel")

    private fun messagesOf(chatRoomId: String, channelId: String): List<ChatMessage> {
        require(roomOfChannel(channelId).chatInfo?._id == chatRoomId) { "Unknown chat" }
        return messages.getValue(channelId)
    }

    /** The newest `limit` messages, oldest first. */
    @Synchronized
    fun recent(chatRoomId: String, channelId: String, limit: Int): List<ChatMessage> =
        messagesOf(chatRoomId, channelId).takeLast(limit).map { it.copy() }

    /** The `limit` messages older than first, oldest first. */
    @Synchronized
    fun previous(chatRoomId: String, channelId: String, first: ChatMessage?, limit: Int): List<ChatMessage> =
        messagesOf(chatRoomId, channelId).filter { first == null || it.createdAt < first.createdAt }
            .takeLast(limit).map { it.copy() }

    /** Stores a message; ChatRepository.sendMessage then tells the channel's listeners. */
    fun send(
        channelId: String,
        siteId: String,
        graphqlPubApiKey: String,
        text: String,
        image: String?,
        mediaUrl: String?,
        name: String?,
        userId: String,
        createdAt: Long = System.currentTimeMillis()
    ): ChatMessage {
        val chatMessage = synchronized(this) {
            val room = roomOfChannel(channelId)
            require(room.chatInfo?.siteId == siteId && room.settings?.graphqlPubApiKey == graphqlPubApiKey) {
                "Invalid api key"
            }
            val list = messages.getValue(channelId)
            ChatMessage(createdAt, newId(), Sender(userId, null, name, image), Message(text, mediaUrl?.let { Media(it) }))
                .also { message -> list.add(list.indexOfLast { it.createdAt <= createdAt } + 1, message) }
        }
        return chatMessage.copy()
    }

    /** Registers a user of that site under the external id. */
    fun addUser(writeKey: String, externalUser: ExternalUser): LoggedUser {
        require(writeKey.isNotBlank()) { "Unknown site" }
        return LoggedUser(externalUser.id, externalUser.name, null)
    }

    /** This library sends no reactions, so there are none to find. */
    @Suppress("UNUSED_PARAMETER")
    fun reactions(chatId: String?, userId: String?): List<Reactions> = emptyList()

    @Synchronized
    fun connect(socket: SocketRepository) {
        sockets.getOrPut(socket) { Socket() }
    }

    fun disconnect(socket: SocketRepository) {
        synchronized(this) { sockets.remove(socket)?.roomId }?.let(roomChanges::onNext)
    }

    fun join(socket: SocketRepository, join: Join) {
        synchronized(this) {
            sockets[socket]?.apply { roomId = join.roomId; user = join.user }?.roomId
        }?.let(roomChanges::onNext)
    }

    fun updateUser(socket: SocketRepository, user: User) {
        synchronized(this) { sockets[socket]?.apply { this.user = user }?.roomId }?.let(roomChanges::onNext)
    }

    @Synchronized
    fun roomOf(socket: SocketRepository): String? = sockets[socket]?.roomId

    /** How many users of connected sockets are in the room. */
    @Synchronized
    fun online(roomId: String?): Int =
        sockets.values.filter { roomId != null && it.roomId == roomId }.mapNotNull { it.user?.id }.distinct().size
}
