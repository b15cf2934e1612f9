/*
 * Shows chat messages in a RecyclerView, with a row layout chosen by each message's type.
 * getItemViewType reads the type code from the message, onCreateViewHolder inflates a sender, date
 * or received row for that code, and onBindViewHolder binds by the same code. DiffUtil matches
 * rows by key and compares their contents with ==. The optional listener goes only to sender and
 * received rows.
 */
package im.arena.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.R
import im.arena.chat.viewholder.ChatViewHolderDate
import im.arena.chat.viewholder.ChatViewHolderReceived
import im.arena.chat.viewholder.ChatViewHolderSender
import im.arena.realtimedata.model.ChatMessage
import im.arena.realtimedata.model.ChatMessageType

class ChatAdapter(
    private val listener: Listener?
) : ListAdapter<ChatMessage, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<ChatMessage>() {
    override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        // Matching by key lets an edited message with the same key update its row in place rather
        // than be removed and re-added.
        return oldItem.key == newItem.key
    }
    override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
        return oldItem == newItem
    }
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ChatMessageType.SENDER.type) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_view_holder_sender, parent, false)
            ChatViewHolderSender(view, listener)
        } else if (viewType == ChatMessageType.DATE.type) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_view_holder_date, parent, false)
            ChatViewHolderDate(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_view_holder_received, parent, false)
            ChatViewHolderReceived(view, listener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because onCreateViewHolder picks the holder class by this same type
        // code, so both branch lists must change together.
        if (getItemViewType(position) == ChatMessageType.SENDER.type) {
            (holder as ChatViewHolderSender).bind(getItem(position))
        } else if (getItemViewType(position) == ChatMessageType.DATE.type) {
            (holder as ChatViewHolderDate).bind(getItem(position))
        } else {
            (holder as ChatViewHolderReceived).bind(getItem(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).chatMessageType.type
    }

    interface Listener {
        fun onClickChat(view: View?, position: Int)
    }

}
