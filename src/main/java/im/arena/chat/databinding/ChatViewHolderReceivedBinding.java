/*
 * Binds the received-message row's layout: two images, a Profile view and three text views under a
 * LinearLayout root. inflate inflates the layout and hands its root to bind. bind looks up the six
 * children by id in a fixed order and stops at the first one missing, naming it in the error. A
 * binding is built only when all six are found.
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
import im.arena.profile.Profile;

/**
 * Holds references to the views of R.layout.chat_view_holder_received.
 */
public final class ChatViewHolderReceivedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView viewHolderChatReceivedImageViewFavorite;

  @NonNull
  public final AppCompatImageView viewHolderChatReceivedImageViewMessage;

  /**
   * Typed as Profile, so the view found under this id must be a Profile; findViewById's generic
   * return is cast to the declared type.
   */
  @NonNull
  public final Profile viewHolderChatReceivedImageViewProfile;

  @NonNull
  public final AppCompatTextView viewHolderChatReceivedTextViewFavorited;

  @NonNull
  public final AppCompatTextView viewHolderChatReceivedTextViewMessage;

  @NonNull
  public final AppCompatTextView viewHolderChatReceivedTextViewUser;

  private ChatViewHolderReceivedBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView viewHolderChatReceivedImageViewFavorite,
      @NonNull AppCompatImageView viewHolderChatReceivedImageViewMessage,
      @NonNull Profile viewHolderChatReceivedImageViewProfile,
      @NonNull AppCompatTextView viewHolderChatReceivedTextViewFavorited,
      @NonNull AppCompatTextView viewHolderChatReceivedTextViewMessage,
      @NonNull AppCompatTextView viewHolderChatReceivedTextViewUser) {
    this.rootView = rootView;
    this.viewHolderChatReceivedImageViewFavorite = viewHolderChatReceivedImageViewFavorite;
    this.viewHolderChatReceivedImageViewMessage = viewHolderChatReceivedImageViewMessage;
    this.viewHolderChatReceivedImageViewProfile = viewHolderChatReceivedImageViewProfile;
    this.viewHolderChatReceivedTextViewFavorited = viewHolderChatReceivedTextViewFavorited;
    this.viewHolderChatReceivedTextViewMessage = viewHolderChatReceivedTextViewMessage;
    this.viewHolderChatReceivedTextViewUser = viewHolderChatReceivedTextViewUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatViewHolderReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the layout_ attributes of the root are not resolved, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatViewHolderReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached at inflation so that bind receives this layout's root rather than the
    // parent. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.chat_view_holder_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatViewHolderReceivedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    // The favorite image is checked first and the user text last. If, say, the message image and
    // the user text are both missing, the error names the message image.
    missingId: {
      id = R.id.view_holder_chat_received_image_view_favorite;
      AppCompatImageView viewHolderChatReceivedImageViewFavorite = rootView.findViewById(id);
      if (viewHolderChatReceivedImageViewFavorite == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_received_image_view_message;
      AppCompatImageView viewHolderChatReceivedImageViewMessage = rootView.findViewById(id);
      if (viewHolderChatReceivedImageViewMessage == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_received_image_view_profile;
      // The assignment casts to Profile; a different view type under this id throws
      // ClassCastException instead of the missing-view error.
      Profile viewHolderChatReceivedImageViewProfile = rootView.findViewById(id);
      if (viewHolderChatReceivedImageViewProfile == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_received_text_view_favorited;
      AppCompatTextView viewHolderChatReceivedTextViewFavorited = rootView.findViewById(id);
      if (viewHolderChatReceivedTextViewFavorited == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_received_text_view_message;
      AppCompatTextView viewHolderChatReceivedTextViewMessage = rootView.findViewById(id);
      if (viewHolderChatReceivedTextViewMessage == null) {
        break missingId;
      }

      id = R.id.view_holder_chat_received_text_view_user;
      AppCompatTextView viewHolderChatReceivedTextViewUser = rootView.findViewById(id);
      if (viewHolderChatReceivedTextViewUser == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root is a LinearLayout.
      return new ChatViewHolderReceivedBinding((LinearLayout) rootView, viewHolderChatReceivedImageViewFavorite, viewHolderChatReceivedImageViewMessage, viewHolderChatReceivedImageViewProfile, viewHolderChatReceivedTextViewFavorited, viewHolderChatReceivedTextViewMessage, viewHolderChatReceivedTextViewUser);
    }
    // Reached only after a lookup returned null; id holds that lookup's id, and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
