// Replaces the outside module im.arena.realtimedata (not served by any registry): a working stand-in.
package im.arena.realtimedata

import android.content.Context
import im.arena.commons.LogLevel

enum class Environment { PRODUCTION }

/**
 * The client of the chat server: one repository of each kind, all talking to ChatServer.
 */
class RealTimeData private constructor() {
    val cachedRepository = CachedRepository()
    val chatRepository = ChatRepository()
    val reactionsRepository = ReactionsRepository()
    val socketRepository = SocketRepository()

    companion object {
        private var logLevel = LogLevel.NONE
        private lateinit var current: RealTimeData

        fun logLevel(logLevel: LogLevel): Companion {
            this.logLevel = logLevel
            return this
        }

        /** The first call makes the client; later calls keep it, and its sockets. */
        @Suppress("UNUSED_PARAMETER")
        fun configure(context: Context, environment: Environment) {
            if (!::current.isInitialized) current = RealTimeData()
        }

        fun instance(): RealTimeData = current
    }
}
