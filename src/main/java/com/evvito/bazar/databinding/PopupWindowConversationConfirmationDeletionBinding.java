/*
 * Gives typed access to the conversation deletion confirmation popup layout: a LinearLayout root
 * holding one Button to confirm and one to reject. The inflate overloads inflate the layout and
 * hand it to bind, which finds both buttons and builds the binding; bind can also wrap a view
 * inflated elsewhere. A binding is never created with a missing button, because bind throws first.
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
public final class PopupWindowConversationConfirmationDeletionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bDeletionConfirmation;

  @NonNull
  public final Button bDeletionRejection;

  /**
   * Reached only from bind, after both buttons were found.
   */
  private PopupWindowConversationConfirmationDeletionBinding(@NonNull LinearLayout rootView,
      @NonNull Button bDeletionConfirmation, @NonNull Button bDeletionRejection) {
    this.rootView = rootView;
    this.bDeletionConfirmation = bDeletionConfirmation;
    this.bDeletionRejection = bDeletionRejection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowConversationConfirmationDeletionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowConversationConfirmationDeletionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below. Passing true with a
    // null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.popup_window_conversation_confirmation_deletion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowConversationConfirmationDeletionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_deletion_confirmation;
      // The confirmation button is looked up first, so if both buttons are absent the exception
      // names b_deletion_confirmation.
      Button bDeletionConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (bDeletionConfirmation == null) {
        break missingId;
      }

      id = R.id.b_deletion_rejection;
      Button bDeletionRejection = ViewBindings.findChildViewById(rootView, id);
      if (bDeletionRejection == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a LinearLayout.
      return new PopupWindowConversationConfirmationDeletionBinding((LinearLayout) rootView,
          bDeletionConfirmation, bDeletionRejection);
    }
    // id is still the one whose lookup failed; its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
