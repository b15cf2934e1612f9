/*
 * Binds the register dialog's layout: a name field, an OK button and a close image. inflate
 * inflates the layout and passes its root to bind, which resolves the three children by id in a
 * fixed order. It stops at the first one it cannot find and reports it by resource name. A binding
 * only exists once all three are found, so its fields are never null.
 */
package im.arena.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import im.arena.chat.R;

/**
 * Holds references to the views of R.layout.chat_dialog_fragment_register.
 */
public final class ChatDialogFragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton chatDialogFragmentRegisterButtonOk;

  @NonNull
  public final AppCompatEditText chatDialogFragmentRegisterEditTextName;

  @NonNull
  public final AppCompatImageView chatDialogFragmentRegisterImageViewClose;

  private ChatDialogFragmentRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton chatDialogFragmentRegisterButtonOk,
      @NonNull AppCompatEditText chatDialogFragmentRegisterEditTextName,
      @NonNull AppCompatImageView chatDialogFragmentRegisterImageViewClose) {
    this.rootView = rootView;
    this.chatDialogFragmentRegisterButtonOk = chatDialogFragmentRegisterButtonOk;
    this.chatDialogFragmentRegisterEditTextName = chatDialogFragmentRegisterEditTextName;
    this.chatDialogFragmentRegisterImageViewClose = chatDialogFragmentRegisterImageViewClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatDialogFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not resolved and the view comes back
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatDialogFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the layout's root as the returned view for bind. Attaching by
    // hand afterwards needs a non-null parent; a null one with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.chat_dialog_fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatDialogFragmentRegisterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    // The name field is looked up second, so a layout missing both it and the close image reports
    // the name field.
    missingId: {
      id = R.id.chat_dialog_fragment_register_button_ok;
      AppCompatButton chatDialogFragmentRegisterButtonOk = rootView.findViewById(id);
      if (chatDialogFragmentRegisterButtonOk == null) {
        break missingId;
      }

      id = R.id.chat_dialog_fragment_register_edit_text_name;
      AppCompatEditText chatDialogFragmentRegisterEditTextName = rootView.findViewById(id);
      if (chatDialogFragmentRegisterEditTextName == null) {
        break missingId;
      }

      id = R.id.chat_dialog_fragment_register_image_view_close;
      AppCompatImageView chatDialogFragmentRegisterImageViewClose = rootView.findViewById(id);
      if (chatDialogFragmentRegisterImageViewClose == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new ChatDialogFragmentRegisterBinding((ConstraintLayout) rootView, chatDialogFragmentRegisterButtonOk, chatDialogFragmentRegisterEditTextName, chatDialogFragmentRegisterImageViewClose);
    }
    // The message carries the full resource name of the last id tried, which is the first missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
