/*
 * Binds the login dialog's layout to typed fields. Both inflate overloads inflate the layout and
 * hand its root to bind. bind looks up each required child by id and fails with the resource name
 * of the first one it cannot find. The root is cast to ConstraintLayout, so the layout's root
 * element must be one.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import im.arena.chat.R;

/**
 * Holds references to the views of R.layout.chat_dialog_fragment_login.
 */
public final class ChatDialogFragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton chatDialogFragmentLoginButtonSso;

  @NonNull
  public final AppCompatTextView chatDialogFragmentLoginTextViewRegister;

  private ChatDialogFragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton chatDialogFragmentLoginButtonSso,
      @NonNull AppCompatTextView chatDialogFragmentLoginTextViewRegister) {
    this.rootView = rootView;
    this.chatDialogFragmentLoginButtonSso = chatDialogFragmentLoginButtonSso;
    this.chatDialogFragmentLoginTextViewRegister = chatDialogFragmentLoginTextViewRegister;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatDialogFragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the layout's root have nothing to resolve against
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatDialogFragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the returned view is the layout's own root, which bind needs.
    // Passing the parent still lets its layout params be built. When attachToParent is true, the
    // parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.chat_dialog_fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatDialogFragmentLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    // Lookups run in a fixed order, so when several views are missing, the first one looked up is
    // the one reported.
    missingId: {
      id = R.id.chat_dialog_fragment_login_button_sso;
      AppCompatButton chatDialogFragmentLoginButtonSso = rootView.findViewById(id);
      if (chatDialogFragmentLoginButtonSso == null) {
        break missingId;
      }

      id = R.id.chat_dialog_fragment_login_text_view_register;
      AppCompatTextView chatDialogFragmentLoginTextViewRegister = rootView.findViewById(id);
      if (chatDialogFragmentLoginTextViewRegister == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatDialogFragmentLoginBinding((ConstraintLayout) rootView, chatDialogFragmentLoginButtonSso, chatDialogFragmentLoginTextViewRegister);
    }
    // getResourceName gives the full "package:id/entry" form; the error is a NullPointerException
    // whatever the cause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
