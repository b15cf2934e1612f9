/*
 * Declares a one-constant enum, SSO_REQUIRED, kept from code shrinking by @Keep.
 */
package im.arena.chat.model

import androidx.annotation.Keep

@Keep
enum class Events {
    SSO_REQUIRED
}
