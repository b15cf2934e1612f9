/*
 * Binds the login popup layout, whose root is a LinearLayoutCompat, to typed fields for its three
 * text views and its divider. The inflate overloads inflate the layout and pass its root to bind.
 * ChatFragmentBinding.bind also calls bind directly on the popup view it finds inside the chat
 * fragment. bind checks each child by id and builds the binding only when all of them are present.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import im.arena.chat.R;

public final class ChatPopupLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Same object as rootView: bind casts the root into this field instead of looking it up.
   */
  @NonNull
  public final LinearLayoutCompat chatPopupLoginContentRoot;

  @NonNull
  public final AppCompatTextView chatPopupLoginTextViewLoggedAs;

  @NonNull
  public final AppCompatTextView chatPopupLoginTextViewLogin;

  @NonNull
  public final AppCompatTextView chatPopupLoginTextViewLogout;

  @NonNull
  public final View chatPopupLoginViewDivider;

  private ChatPopupLoginBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat chatPopupLoginContentRoot,
      @NonNull AppCompatTextView chatPopupLoginTextViewLoggedAs,
      @NonNull AppCompatTextView chatPopupLoginTextViewLogin,
      @NonNull AppCompatTextView chatPopupLoginTextViewLogout,
      @NonNull View chatPopupLoginViewDivider) {
    this.rootView = rootView;
    this.chatPopupLoginContentRoot = chatPopupLoginContentRoot;
    this.chatPopupLoginTextViewLoggedAs = chatPopupLoginTextViewLoggedAs;
    this.chatPopupLoginTextViewLogin = chatPopupLoginTextViewLogin;
    this.chatPopupLoginTextViewLogout = chatPopupLoginTextViewLogout;
    this.chatPopupLoginViewDivider = chatPopupLoginViewDivider;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatPopupLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatPopupLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so the inflater returns the popup's own root, not the
    // parent, which bind then casts.
    View root = inflater.inflate(R.layout.chat_popup_login, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatPopupLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // This cast runs before any lookup and is not covered by the missing-id exit, so a root of
      // another type fails with ClassCastException.
      LinearLayoutCompat chatPopupLoginContentRoot = (LinearLayoutCompat) rootView;

      // Children are checked in this order, and the first missing one sets the id that the error
      // names.
      id = R.id.chat_popup_login_text_view_logged_as;
      AppCompatTextView chatPopupLoginTextViewLoggedAs = rootView.findViewById(id);
      if (chatPopupLoginTextViewLoggedAs == null) {
        break missingId;
      }

      id = R.id.chat_popup_login_text_view_login;
      AppCompatTextView chatPopupLoginTextViewLogin = rootView.findViewById(id);
      if (chatPopupLoginTextViewLogin == null) {
        break missingId;
      }

      id = R.id.chat_popup_login_text_view_logout;
      AppCompatTextView chatPopupLoginTextViewLogout = rootView.findViewById(id);
      if (chatPopupLoginTextViewLogout == null) {
        break missingId;
      }

      id = R.id.chat_popup_login_view_divider;
      View chatPopupLoginViewDivider = rootView.findViewById(id);
      if (chatPopupLoginViewDivider == null) {
        break missingId;
      }

      return new ChatPopupLoginBinding((LinearLayoutCompat) rootView, chatPopupLoginContentRoot,
          chatPopupLoginTextViewLoggedAs, chatPopupLoginTextViewLogin, chatPopupLoginTextViewLogout,
          chatPopupLoginViewDivider);
    }
    // Turns the last id tried into its resource name so the message shows which child was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
