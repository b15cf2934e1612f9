/*
 * Binds a chat message's creation timestamp into a date header row, formatted as month name,
 * two-digit day and four-digit year.
 */
package im.arena.chat.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.databinding.ChatViewHolderDateBinding
import im.arena.commons.formatByPattern
import im.arena.realtimedata.model.ChatMessage
import java.util.Date

internal class ChatViewHolderDate(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val binding = ChatViewHolderDateBinding.bind(itemView)

    private val textViewDate = binding.viewHolderDateTextViewDate

    fun bind(chatMessage: ChatMessage) {
        val date = Date(chatMessage.createdAt)
        // createdAt goes to Date as epoch milliseconds; capitalize upper-cases only the first
        // character of the formatted string.
        textViewDate.text = date.formatByPattern("MMMM dd, yyyy").capitalize()
    }

}
