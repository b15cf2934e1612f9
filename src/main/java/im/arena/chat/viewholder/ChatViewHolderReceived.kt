/*
 * Fills a received-message chat row from a ChatMessage, showing the sender photo, the name with an
 * HH:mm time, the text, an optional media thumbnail and the reaction count. bind runs each time a
 * holder is reused, so every visibility and margin is set on each call rather than left over from
 * the previous message. Taps on the favorite icon or the count label both go to the adapter
 * listener with the holder's current adapter position.
 */
package im.arena.chat.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import im.arena.chat.R
import im.arena.chat.adapter.ChatAdapter
import im.arena.chat.databinding.ChatViewHolderReceivedBinding
import im.arena.commons.formatByPattern
import im.arena.commons.gone
import im.arena.commons.resize
import im.arena.commons.visible
import im.arena.realtimedata.model.ChatMessage
import java.util.Date

internal class ChatViewHolderReceived(
    itemView: View,
    private val listener: ChatAdapter.Listener?
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private val binding = ChatViewHolderReceivedBinding.bind(itemView)

    private val profile = binding.viewHolderChatReceivedImageViewProfile
    private val textViewUser = binding.viewHolderChatReceivedTextViewUser
    private val textViewMessage = binding.viewHolderChatReceivedTextViewMessage
    private val imageViewMessage = binding.viewHolderChatReceivedImageViewMessage
    private val imageViewFavorite = binding.viewHolderChatReceivedImageViewFavorite
    private val textViewFavorited = binding.viewHolderChatReceivedTextViewFavorited
    /**
     * Loaded once per holder and reused as the placeholder for every thumbnail this holder
     * displays.
     */
    private val placeholderThumbnail = ContextCompat.getDrawable(itemView.context, R.drawable.chat_vector_placeholder_content)

    init {
        imageViewFavorite.setOnClickListener(this)
        textViewFavorited.setOnClickListener(this)
    }

    fun bind(chatMessage: ChatMessage) {
        val sender = chatMessage.sender

        profile
            .photo(sender?.photoURL)
            .build()

        val displayName = sender?.displayName

        // The label shows when there is a name or a nonzero timestamp, so a null sender with
        // createdAt 0 hides it.
        val shouldShowTextViewUser = !displayName.isNullOrEmpty() || chatMessage.createdAt != 0L
        textViewUser.visibility = if (shouldShowTextViewUser) View.VISIBLE else View.GONE

        val context = textViewUser.context
        // A missing name becomes an empty string, so the format string still receives both
        // arguments.
        textViewUser.text =
            context.getString(R.string.chat_view_holder_sender_text_view_user, displayName ?: "", Date(chatMessage.createdAt).formatByPattern("HH:mm"))

        textViewMessage.text = chatMessage.message?.text

        val thumbnailUrl = chatMessage.message?.media?.thumbnailUrl
        // Both branches are needed, or a recycled holder would keep the previous message's image
        // visible.
        if (!thumbnailUrl.isNullOrEmpty()) {
            imageViewMessage.resize(thumbnailUrl, placeholderThumbnail)
            imageViewMessage.visible()
        } else {
            imageViewMessage.gone()
        }

        // The icon is hidden on every bind, and its right margin is chat_spacings_ten only when
        // the message has text, otherwise zero.
        imageViewFavorite.visibility = View.GONE
        (imageViewFavorite.layoutParams as ViewGroup.MarginLayoutParams).apply {
            if (!chatMessage.message?.text.isNullOrEmpty()) {
                setMargins(
                    0,
                    0,
                    imageViewFavorite.context.resources.getDimensionPixelSize(R.dimen.chat_spacings_ten),
                    0,
                )
            } else {
                setMargins(
                    0,
                    0,
                    0,
                    0,
                )
            }
        }

        // The count text is set and the label is then hidden, and its right margin follows the
        // same text-based rule as the icon.
        textViewFavorited.text = chatMessage.totalReactions.toString()
        textViewFavorited.visibility = View.GONE
        (textViewFavorited.layoutParams as ViewGroup.MarginLayoutParams).apply {
            if (!chatMessage.message?.text.isNullOrEmpty()) {
                setMargins(
                    0,
                    0,
                    textViewFavorited.context.resources.getDimensionPixelSize(R.dimen.chat_spacings_ten),
                    0,
                )
            } else {
                setMargins(
                    0,
                    0,
                    0,
                    0,
                )
            }
        }
    }

    override fun onClick(view: View?) {
        // bindingAdapterPosition is read at click time, so it reflects the item's current
        // position, and the tapped view is passed along unchanged.
        listener?.onClickChat(view, this.bindingAdapterPosition)
    }
}
