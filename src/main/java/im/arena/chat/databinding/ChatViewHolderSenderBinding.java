/*
 * Binds the layout for rows of the user's own messages: a message image and two text views under a
 * LinearLayout root. inflate inflates the layout and passes the root to bind. bind resolves the
 * three children by id, in order, and throws naming the first missing one. ChatViewHolderSender
 * builds its binding this way from an already inflated row.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import im.arena.chat.R;

/**
 * Holds references to the views of R.layout.chat_view_holder_sender.
 */
public final class ChatViewHolderSenderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView viewHolderChatSenderImageViewMessage;

  @NonNull
  public final AppCompatTextView viewHolderChatSenderTextViewMessage;

  @NonNull
  public final AppCompatTextView viewHolderChatSenderTextViewUser;

  private ChatViewHolderSenderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView viewHolderChatSenderImageViewMessage,
      @NonNull AppCompatTextView viewHolderChatSenderTextViewMessage,
      @NonNull AppCompatTextView viewHolderChatSenderTextViewUser) {
    this.rootView = rootView;
    this.viewHolderChatSenderImageViewMessage = viewHolderChatSenderImageViewMessage;
    this.viewHolderChatSenderTextViewMessage = viewHolderChatSenderTextViewMessage;
    this.viewHolderChatSenderTextViewUser = viewHolderChatSenderTextViewUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatViewHolderSenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are dropped, and the result stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatViewHolderSenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets this layout's own root. Attaching afterwards needs a
    // real parent; null with attachToParent true throws.
    View root = inflater.inflate(R.layout.chat_view_holder_sender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatViewHolderSenderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    // Order of lookup: the image first, then the message text, then the user text. The first one
    // missing is the one reported.
    missingId: {
      id = R.id.view_holder_chat_sender_image_view_message;
      AppCompatImageView viewHolderChatSenderImageViewMessage = rootView.findViewById(id);
      if (viewHolderChatSenderImageViewMessage == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_sender_text_view_message;
      AppCompatTextView viewHolderChatSenderTextViewMessage = rootView.findViewById(id);
      if (viewHolderChatSenderTextViewMessage == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_sender_text_view_user;
      AppCompatTextView viewHolderChatSenderTextViewUser = rootView.findViewById(id);
      if (viewHolderChatSenderTextViewUser == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; another root type throws ClassCastException.
      return new ChatViewHolderSenderBinding((LinearLayout) rootView, viewHolderChatSenderImageViewMessage, viewHolderChatSenderTextViewMessage, viewHolderChatSenderTextViewUser);
    }
    // The full resource name of the missing id makes the failing layout easy to find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
