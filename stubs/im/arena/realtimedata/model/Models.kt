// Replaces the outside module im.arena.realtimedata (not served by any registry): a working stand-in.
package im.arena.realtimedata.model

import java.io.Serializable

data class Cached(val chatInfo: ChatInfo?, val settings: Settings?, val publisher: Publisher?) : Serializable

data class ChatInfo(val _id: String?, val mainChannelId: String?, val siteId: String?) : Serializable

data class Settings(val graphqlPubApiKey: String?) : Serializable

data class Publisher(val _id: String?) : Serializable

enum class ChatMessageType(val type: Int) {
    SENDER(0), RECEIVED(1), DATE(2)
}

data class ChatMessage(
    val createdAt: Long,
    val key: String? = null,
    val sender: Sender? = null,
    val message: Message? = null,
    val reactions: Map<String, Int>? = null,
    var chatMessageType: ChatMessageType = ChatMessageType.RECEIVED
) {
    var alreadyFavorited: Boolean = false
    var totalReactions: Int = 0
}

data class Sender(val uid: String?, val anonymousId: String?, val displayName: String?, val photoURL: String?)

data class Message(val text: String?, val media: Media?)

data class Media(val thumbnailUrl: String?)

data class ExternalUser(val id: String, val name: String)

data class LoggedUser(val _id: String?, val name: String?, val image: String?)

data class User(val id: String?, val anonymous: Boolean, val username: String?, val image: String?)

data class Join(val roomId: String?, val siteId: String?, val user: User)

data class PresenceInfo(val onlineCount: Int)

data class Reactions(val itemId: String?, val reaction: String?, val userId: String?)
