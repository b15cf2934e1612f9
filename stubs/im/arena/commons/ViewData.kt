// Replaces the outside module im.arena.commons (not served by any registry): a working stand-in.
package im.arena.commons

/**
 * The state of one load: its status, and the data or the error it ended with.
 */
data class ViewData<T>(val status: Status, val data: T? = null, val error: Throwable? = null) {
    enum class Status { LOADING, SUCCESS, ERROR }
}
