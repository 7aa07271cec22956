/*
 * Binds the layout of the popup for emptying the conversations trash, a LinearLayout root with a
 * decline Button and a submit Button. Either inflate overload produces the view and passes it to
 * bind, which finds both buttons before calling the private constructor. bind throws rather than
 * return a binding with a missing button, naming the first one it could not find.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

/**
 * A view Binding object can inflate XML layout resources and provide type-safe references
 * to the views within them.
 */
public final class PopupWindowConversationsEmptyTrashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bEmptyTrashDecline;

  @NonNull
  public final Button bEmptyTrashSubmit;

  /**
   * Private, so the null checks in bind cannot be bypassed.
   */
  private PopupWindowConversationsEmptyTrashBinding(@NonNull LinearLayout rootView,
      @NonNull Button bEmptyTrashDecline, @NonNull Button bEmptyTrashSubmit) {
    this.rootView = rootView;
    this.bEmptyTrashDecline = bEmptyTrashDecline;
    this.bEmptyTrashSubmit = bEmptyTrashSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowConversationsEmptyTrashBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowConversationsEmptyTrashBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params, and addView below attaches when asked.
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.popup_window_conversations_empty_trash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowConversationsEmptyTrashBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_empty_trash_decline;
      // The decline button is checked before the submit button; the first miss breaks out and the
      // submit lookup is skipped.
      Button bEmptyTrashDecline = ViewBindings.findChildViewById(rootView, id);
      if (bEmptyTrashDecline == null) {
        break missingId;
      }

      id = R.id.b_empty_trash_submit;
      Button bEmptyTrashSubmit = ViewBindings.findChildViewById(rootView, id);
      if (bEmptyTrashSubmit == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails with a ClassCastException.
      return new PopupWindowConversationsEmptyTrashBinding((LinearLayout) rootView,
          bEmptyTrashDecline, bEmptyTrashSubmit);
    }
    // Converts the missing id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
