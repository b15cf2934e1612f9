// Replaces the outside module im.arena.realtimedata (not served by any registry): a working stand-in.
package im.arena.realtimedata

import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.ChatMessage
import im.arena.realtimedata.model.ExternalUser
import im.arena.realtimedata.model.Join
import im.arena.realtimedata.model.LoggedUser
import im.arena.realtimedata.model.PresenceInfo
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.User
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable

class CachedRepository {
    /** Emits at once, on the caller's thread. */
    fun chat(writeKey: String, channel: String): Observable<Cached> =
        Observable.fromCallable { ChatServer.room(writeKey, channel) }
}

class ChatRepository {
    /** The newest messages, oldest first, emitted again after every change to the channel. */
    fun loadRecentMessages(chatRoomId: String, channelId: String, limit: Int): Flowable<List<ChatMessage>> =
        ChatServer.channelChanges.filter { it == channelId }.startWithItem(channelId)
            .map { ChatServer.recent(chatRoomId, channelId, limit) }
            .toFlowable(BackpressureStrategy.LATEST)

    fun loadPreviousMessages(chatRoomId: String, channelId: String, first: ChatMessage?, limit: Int): Flowable<List<ChatMessage>> =
        Flowable.fromCallable { ChatServer.previous(chatRoomId, channelId, first, limit) }

    fun sendMessage(
        channelId: String,
        siteId: String,
        graphqlPubApiKey: String,
        text: String,
        image: String?,
        mediaUrl: String?,
        name: String?,
        userId: String,
        @Suppress("UNUSED_PARAMETER") isGif: Boolean
    ): Observable<ChatMessage> = Observable.fromCallable {
        ChatServer.send(channelId, siteId, graphqlPubApiKey, text, image, mediaUrl, name, userId)
    }.doAfterNext { ChatServer.channelChanges.onNext(channelId) }

    fun addUser(writeKey: String, externalUser: ExternalUser): Observable<LoggedUser> =
        Observable.fromCallable { ChatServer.addUser(writeKey, externalUser) }
}

class ReactionsRepository {
    fun findAllByChat(chatId: String?, userId: String?): Observable<List<Reactions>> =
        Observable.fromCallable { ChatServer.reactions(chatId, userId) }
}

/**
 * One device's socket: each instance is a connection of its own.
 */
class SocketRepository {
    fun connect() = ChatServer.connect(this)

    fun disconnect() = ChatServer.disconnect(this)

    fun joinUser(join: Join) = ChatServer.join(this, join)

    fun updateUser(user: User) = ChatServer.updateUser(this, user)

    /** How many users are online in the room this socket joined, emitted on every change. */
    fun usersOnline(): Observable<PresenceInfo> =
        ChatServer.roomChanges.filter { it == ChatServer.roomOf(this) }.startWithItem("")
            .map { PresenceInfo(ChatServer.online(ChatServer.roomOf(this))) }
}
