package im.arena.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.R
import im.arena.chat.viewholder.ChatViewHolderDate

/**
 * Sits between the load-more row and the messages. The date headers come from ChatAdapter's DATE
 * items and nothing hands this adapter data, so it holds no rows.
 */
internal class ChatDateAdapter : RecyclerView.Adapter<ChatViewHolderDate>() {

    override fun getItemCount(): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolderDate {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_view_holder_date, parent, false)
        return ChatViewHolderDate(view)
    }

    override fun onBindViewHolder(holder: ChatViewHolderDate, position: Int) = Unit
}
