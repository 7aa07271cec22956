/*
 * Wraps the conversations-list top-navigation layout, giving typed access to its back button
 * frame, search button frame and header text. Either inflate overload inflates
 * R.layout.fragment_top_navigation_conversations and passes the root to bind. bind looks up the
 * three children in order and returns an instance only if all exist; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationConversationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set once by the constructor from a lookup that bind has already checked, so it is never null
   * on a built instance; the same holds for the two fields after it.
   */
  @NonNull
  public final FrameLayout flTopNavigationConversationsBackButton;

  @NonNull
  public final FrameLayout flTopNavigationConversationsSearchButton;

  @NonNull
  public final TextView tvTopNavigationConversationsHeader;

  private FragmentTopNavigationConversationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationConversationsBackButton,
      @NonNull FrameLayout flTopNavigationConversationsSearchButton,
      @NonNull TextView tvTopNavigationConversationsHeader) {
    this.rootView = rootView;
    this.flTopNavigationConversationsBackButton = flTopNavigationConversationsBackButton;
    this.flTopNavigationConversationsSearchButton = flTopNavigationConversationsSearchButton;
    this.tvTopNavigationConversationsHeader = tvTopNavigationConversationsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationConversationsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationConversationsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false makes inflate return the new root, not parent, while still using
    // parent to build layout params; a true attachToParent then needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_top_navigation_conversations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationConversationsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // If the back button is missing, the search stops at the first lookup, so the search button
    // and header are never checked and the message names the back button.
    missingId: {
      id = R.id.fl_top_navigation_conversations_back_button;
      FrameLayout flTopNavigationConversationsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationConversationsBackButton == null) {
        break missingId;
      }

      id = R.id.fl_top_navigation_conversations_search_button;
      FrameLayout flTopNavigationConversationsSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationConversationsSearchButton == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_conversations_header;
      TextView tvTopNavigationConversationsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationConversationsHeader == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the bound view is not a ConstraintLayout.
      return new FragmentTopNavigationConversationsBinding((ConstraintLayout) rootView,
          flTopNavigationConversationsBackButton, flTopNavigationConversationsSearchButton,
          tvTopNavigationConversationsHeader);
    }
    // Example message: Missing required view with ID:
    // com.evvito.bazar:id/tv_top_navigation_conversations_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
