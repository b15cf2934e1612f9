// Replaces the outside module im.arena.commons (not served by any registry): a working stand-in.
package im.arena.commons

enum class LogLevel { NONE, DEBUG }

object Logger {
    var logLevel = LogLevel.NONE
        private set
    var tag = ""
        private set

    fun configure(logLevel: LogLevel, tag: String) {
        this.logLevel = logLevel
        this.tag = tag
    }
}
