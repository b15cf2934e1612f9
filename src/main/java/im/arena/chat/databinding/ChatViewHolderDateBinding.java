/*
 * Binds the date header row's layout, which has a FrameLayout root and one text view. inflate
 * inflates the layout and passes the root to bind. bind finds the text view by id or throws,
 * naming the missing id.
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

/**
 * Holds references to the views of R.layout.chat_view_holder_date.
 */
public final class ChatViewHolderDateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView viewHolderDateTextViewDate;

  private ChatViewHolderDateBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView viewHolderDateTextViewDate) {
    this.rootView = rootView;
    this.viewHolderDateTextViewDate = viewHolderDateTextViewDate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatViewHolderDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatViewHolderDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params here; attachment happens below, and a null parent
    // with attachToParent true throws there.
    View root = inflater.inflate(R.layout.chat_view_holder_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatViewHolderDateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      id = R.id.view_holder_date_text_view_date;
      AppCompatTextView viewHolderDateTextViewDate = rootView.findViewById(id);
      if (viewHolderDateTextViewDate == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new ChatViewHolderDateBinding((FrameLayout) rootView, viewHolderDateTextViewDate);
    }
    // With a single lookup, this is only reached when the date text view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
