/*
 * Binds the views of the chat fragment layout to typed fields so callers can reach them without
 * their own lookups. Either inflate overload inflates the layout and hands its root to bind. bind
 * looks up each required child by id in a fixed order, hands the two nested popup views to
 * ChatPopupLoginBinding.bind and ChatPopupOnlineUsersBinding.bind, and only then calls the private
 * constructor. A binding is therefore built only when every required view was found, and getRoot
 * returns the same view that was passed to bind.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import im.arena.chat.R;
import im.arena.chat.commons.EndlessRecyclerView;
import im.arena.profile.Profile;

/**
 * Holds references only: each field is set once in the constructor and never reassigned, so a
 * binding stays tied to the one view tree it was built from.
 */
public final class ChatFragmentBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to it; a layout whose root is another
   * type fails there with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton chatFragmentButtonRetry;

  @NonNull
  public final AppCompatImageView chatFragmentButtonSend;

  @NonNull
  public final ConstraintLayout chatFragmentConstraintSendMessage;

  /**
   * Not found by id: bind puts the root view itself here, so this field and getRoot refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout chatFragmentContentRoot;

  @NonNull
  public final View chatFragmentDividerSendMessage;

  @NonNull
  public final TextInputEditText chatFragmentEditTextMessage;

  @NonNull
  public final Group chatFragmentGroupSendMessage;

  /**
   * Wraps the login popup subtree in its own binding, so that popup's children are reached through
   * this object rather than as fields of this class.
   */
  @NonNull
  public final ChatPopupLoginBinding chatFragmentPopupLogin;

  @NonNull
  public final ChatPopupOnlineUsersBinding chatFragmentPopupUsersOnline;

  @NonNull
  public final Profile chatFragmentProfile;

  @NonNull
  public final ContentLoadingProgressBar chatFragmentProgressContent;

  @NonNull
  public final EndlessRecyclerView chatFragmentRecyclerView;

  /**
   * Private so instances come only from bind, which has already checked every looked-up argument
   * for null.
   */
  private ChatFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton chatFragmentButtonRetry,
      @NonNull AppCompatImageView chatFragmentButtonSend,
      @NonNull ConstraintLayout chatFragmentConstraintSendMessage,
      @NonNull ConstraintLayout chatFragmentContentRoot, @NonNull View chatFragmentDividerSendMessage,
      @NonNull TextInputEditText chatFragmentEditTextMessage,
      @NonNull Group chatFragmentGroupSendMessage,
      @NonNull ChatPopupLoginBinding chatFragmentPopupLogin,
      @NonNull ChatPopupOnlineUsersBinding chatFragmentPopupUsersOnline,
      @NonNull Profile chatFragmentProfile,
      @NonNull ContentLoadingProgressBar chatFragmentProgressContent,
      @NonNull EndlessRecyclerView chatFragmentRecyclerView) {
    this.rootView = rootView;
    this.chatFragmentButtonRetry = chatFragmentButtonRetry;
    this.chatFragmentButtonSend = chatFragmentButtonSend;
    this.chatFragmentConstraintSendMessage = chatFragmentConstraintSendMessage;
    this.chatFragmentContentRoot = chatFragmentContentRoot;
    this.chatFragmentDividerSendMessage = chatFragmentDividerSendMessage;
    this.chatFragmentEditTextMessage = chatFragmentEditTextMessage;
    this.chatFragmentGroupSendMessage = chatFragmentGroupSendMessage;
    this.chatFragmentPopupLogin = chatFragmentPopupLogin;
    this.chatFragmentPopupUsersOnline = chatFragmentPopupUsersOnline;
    this.chatFragmentProfile = chatFragmentProfile;
    this.chatFragmentProgressContent = chatFragmentProgressContent;
    this.chatFragmentRecyclerView = chatFragmentRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater has no container to build the root's layout params
   * and nothing is attached; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by addView below, so inflate returns the layout's own root rather than the parent, and
    // bind needs that root.
    View root = inflater.inflate(R.layout.chat_fragment, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss. For example, with both the send
      // button and the divider absent, id ends at R.id.chat_fragment_button_send and only that
      // name is reported.
      id = R.id.chat_fragment_button_retry;
      AppCompatButton chatFragmentButtonRetry = rootView.findViewById(id);
      if (chatFragmentButtonRetry == null) {
        break missingId;
      }

      id = R.id.chat_fragment_button_send;
      AppCompatImageView chatFragmentButtonSend = rootView.findViewById(id);
      if (chatFragmentButtonSend == null) {
        break missingId;
      }

      id = R.id.chat_fragment_constraint_send_message;
      ConstraintLayout chatFragmentConstraintSendMessage = rootView.findViewById(id);
      if (chatFragmentConstraintSendMessage == null) {
        break missingId;
      }

      // The root is taken as the content root without a lookup, so no id is recorded for it and a
      // wrong root type is not reported through the block.
      ConstraintLayout chatFragmentContentRoot = (ConstraintLayout) rootView;

      id = R.id.chat_fragment_divider_send_message;
      View chatFragmentDividerSendMessage = rootView.findViewById(id);
      if (chatFragmentDividerSendMessage == null) {
        break missingId;
      }

      id = R.id.chat_fragment_edit_text_message;
      TextInputEditText chatFragmentEditTextMessage = rootView.findViewById(id);
      if (chatFragmentEditTextMessage == null) {
        break missingId;
      }

      id = R.id.chat_fragment_group_send_message;
      Group chatFragmentGroupSendMessage = rootView.findViewById(id);
      if (chatFragmentGroupSendMessage == null) {
        break missingId;
      }

      id = R.id.chat_fragment_popup_login;
      View chatFragmentPopupLogin = rootView.findViewById(id);
      if (chatFragmentPopupLogin == null) {
        break missingId;
      }
      // The nested bind checks the popup's own children and throws its own exception naming the
      // missing child id; it is not caught here, so it reaches the caller directly.
      ChatPopupLoginBinding chatFragmentPopupLoginBinding = ChatPopupLoginBinding.bind(chatFragmentPopupLogin);

      id = R.id.chat_fragment_popup_users_online;
      View chatFragmentPopupUsersOnline = rootView.findViewById(id);
      if (chatFragmentPopupUsersOnline == null) {
        break missingId;
      }
      // Same pattern as the login popup: the included view must exist first, then its nested
      // binding checks its single text view.
      ChatPopupOnlineUsersBinding chatFragmentPopupUsersOnlineBinding = ChatPopupOnlineUsersBinding.bind(chatFragmentPopupUsersOnline);

      id = R.id.chat_fragment_profile;
      Profile chatFragmentProfile = rootView.findViewById(id);
      if (chatFragmentProfile == null) {
        break missingId;
      }

      id = R.id.chat_fragment_progress_content;
      ContentLoadingProgressBar chatFragmentProgressContent = rootView.findViewById(id);
      if (chatFragmentProgressContent == null) {
        break missingId;
      }

      id = R.id.chat_fragment_recycler_view;
      EndlessRecyclerView chatFragmentRecyclerView = rootView.findViewById(id);
      if (chatFragmentRecyclerView == null) {
        break missingId;
      }

      return new ChatFragmentBinding((ConstraintLayout) rootView, chatFragmentButtonRetry,
          chatFragmentButtonSend, chatFragmentConstraintSendMessage, chatFragmentContentRoot,
          chatFragmentDividerSendMessage, chatFragmentEditTextMessage, chatFragmentGroupSendMessage,
          chatFragmentPopupLoginBinding, chatFragmentPopupUsersOnlineBinding, chatFragmentProfile,
          chatFragmentProgressContent, chatFragmentRecyclerView);
    }
    // getResourceName turns the int id into its full resource name for the message, and the
    // failure surfaces as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
