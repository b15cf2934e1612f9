/*
 * Fills a message row from a ChatMessage. The top line joins the sender's display name with the
 * creation time formatted as HH:mm. The message text is shown below it, and the image only when a
 * thumbnail URL is present. A click anywhere on the row goes to the adapter's listener with the
 * holder's current position.
 */
package im.arena.chat.viewholder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.R
import im.arena.chat.adapter.ChatAdapter
import im.arena.chat.databinding.ChatViewHolderSenderBinding
import im.arena.commons.formatByPattern
import im.arena.commons.gone
import im.arena.commons.resize
import im.arena.commons.visible
import im.arena.realtimedata.model.ChatMessage
import java.util.Date

/**
 * The row of the logged user's own messages.
 */
internal class ChatViewHolderSender(
    itemView: View,
    private val listener: ChatAdapter.Listener?
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Throws if the row's layout lacks any of the three bound views.
     */
    private val binding = ChatViewHolderSenderBinding.bind(itemView)

    private val textViewUser = binding.viewHolderChatSenderTextViewUser
    private val textViewMessage = binding.viewHolderChatSenderTextViewMessage
    private val imageViewMessage = binding.viewHolderChatSenderImageViewMessage
    /**
     * Loaded once for each holder and reused on every bind.
     */
    private val placeholderThumbnail = ContextCompat.getDrawable(itemView.context, R.drawable.chat_vector_placeholder_content)

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(chatMessage: ChatMessage) {
        val context = textViewUser.context
        // A null sender becomes an empty name. createdAt is taken as epoch milliseconds by Date.
        textViewUser.text =
            context.getString(R.string.chat_view_holder_sender_text_view_user, chatMessage.sender?.displayName ?: "", Date(chatMessage.createdAt).formatByPattern("HH:mm"))

        textViewMessage.text = chatMessage.message?.text

        val thumbnailUrl = chatMessage.message?.media?.thumbnailUrl
        // An empty URL counts as none. The else branch matters for recycling: it hides an image
        // left by the message this row showed before.
        if (!thumbnailUrl.isNullOrEmpty()) {
            imageViewMessage.resize(thumbnailUrl, placeholderThumbnail)
            imageViewMessage.visible()
        } else {
            imageViewMessage.gone()
        }
    }

    override fun onClick(view: View?) {
        // bindingAdapterPosition is NO_POSITION (-1) when the item has left the adapter before the
        // click is handled; nothing is called when the listener is null.
        listener?.onClickChat(view, this.bindingAdapterPosition)
    }
}
