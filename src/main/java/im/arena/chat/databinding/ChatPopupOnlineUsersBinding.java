/*
 * Binds the online-users popup layout, a FrameLayout holding one text view, to typed fields.
 * inflate inflates the layout and passes its root to bind, and ChatFragmentBinding.bind also calls
 * bind on the popup view it finds inside the chat fragment.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import im.arena.chat.R;

public final class ChatPopupOnlineUsersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because bind casts the root into it rather than finding it by id.
   */
  @NonNull
  public final FrameLayout chatPopupOnlineUsersContentRoot;

  @NonNull
  public final AppCompatTextView chatPopupOnlineUsersTextViewUsers;

  private ChatPopupOnlineUsersBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout chatPopupOnlineUsersContentRoot,
      @NonNull AppCompatTextView chatPopupOnlineUsersTextViewUsers) {
    this.rootView = rootView;
    this.chatPopupOnlineUsersContentRoot = chatPopupOnlineUsersContentRoot;
    this.chatPopupOnlineUsersTextViewUsers = chatPopupOnlineUsersTextViewUsers;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatPopupOnlineUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatPopupOnlineUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below by hand so the inflater returns the popup root itself, which bind
    // requires.
    View root = inflater.inflate(R.layout.chat_popup_online_users, parent, false);
    // A true attachToParent requires a non-null parent here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatPopupOnlineUsersBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Unchecked cast: a root that is not a FrameLayout throws ClassCastException before any
      // lookup.
      FrameLayout chatPopupOnlineUsersContentRoot = (FrameLayout) rootView;

      // The only lookup, so when bind fails this id is always the one named in the error.
      id = R.id.chat_popup_online_users_text_view_users;
      AppCompatTextView chatPopupOnlineUsersTextViewUsers = rootView.findViewById(id);
      if (chatPopupOnlineUsersTextViewUsers == null) {
        break missingId;
      }

      return new ChatPopupOnlineUsersBinding((FrameLayout) rootView,
          chatPopupOnlineUsersContentRoot, chatPopupOnlineUsersTextViewUsers);
    }
    // The id is resolved to its resource name only on failure, and the error is thrown as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
