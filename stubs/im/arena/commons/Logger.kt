// Replaces the outside module im.arena.commons (not served by any registry): a working stand-in.
package im.arena.commons

enum class LogLevel { NONE, DEBUG }

object Logger {
    private var logLevel = LogLevel.NONE
    private var tag = ""

    fun configure(logLevel: LogLevel, tag: String) {
        this.logLevel = logLevel
        this.tag = tag
    }
}
