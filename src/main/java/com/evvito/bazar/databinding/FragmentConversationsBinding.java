/*
 * Wraps the fragment_conversations layout: a LinearLayout root with two RecyclerViews and four
 * TextViews, each exposed as a final field. Inflating goes through inflate, which passes the new
 * root to bind. bind looks up the six ids in order and either constructs the binding with all of
 * them or throws NullPointerException naming the first missing id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentConversationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * RecyclerView comes from androidx.recyclerview, so this id must be declared with that class or
   * a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final RecyclerView rvConversationsRead;

  @NonNull
  public final RecyclerView rvConversationsUnread;

  @NonNull
  public final TextView tvConversationsNoMessages;

  @NonNull
  public final TextView tvConversationsRead;

  @NonNull
  public final TextView tvConversationsUnread;

  @NonNull
  public final TextView tvConversationsUpToSixMonths;

  private FragmentConversationsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvConversationsRead, @NonNull RecyclerView rvConversationsUnread,
      @NonNull TextView tvConversationsNoMessages, @NonNull TextView tvConversationsRead,
      @NonNull TextView tvConversationsUnread, @NonNull TextView tvConversationsUpToSixMonths) {
    this.rootView = rootView;
    this.rvConversationsRead = rvConversationsRead;
    this.rvConversationsUnread = rvConversationsUnread;
    this.tvConversationsNoMessages = tvConversationsNoMessages;
    this.tvConversationsRead = tvConversationsRead;
    this.tvConversationsUnread = tvConversationsUnread;
    this.tvConversationsUpToSixMonths = tvConversationsUpToSixMonths;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false attach mean the root gets no container layout params and stays
    // detached until the caller adds getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false whatever the flag, so the returned View is always the inflated
    // LinearLayout and never parent, which keeps bind searching the right tree.
    View root = inflater.inflate(R.layout.fragment_conversations, parent, false);
    if (attachToParent) {
      // Attaching after inflation needs a non-null parent; passing true with null throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The two RecyclerViews are checked before the text views, so a layout missing both
      // rv_conversations_unread and tv_conversations_read reports rv_conversations_unread.
      id = R.id.rv_conversations_read;
      RecyclerView rvConversationsRead = ViewBindings.findChildViewById(rootView, id);
      if (rvConversationsRead == null) {
        break missingId;
      }

      id = R.id.rv_conversations_unread;
      RecyclerView rvConversationsUnread = ViewBindings.findChildViewById(rootView, id);
      if (rvConversationsUnread == null) {
        break missingId;
      }

      id = R.id.tv_conversations_no_messages;
      TextView tvConversationsNoMessages = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationsNoMessages == null) {
        break missingId;
      }

      id = R.id.tv_conversations_read;
      TextView tvConversationsRead = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationsRead == null) {
        break missingId;
      }

      id = R.id.tv_conversations_unread;
      TextView tvConversationsUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationsUnread == null) {
        break missingId;
      }

      id = R.id.tv_conversations_up_to_six_months;
      TextView tvConversationsUpToSixMonths = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationsUpToSixMonths == null) {
        break missingId;
      }

      // Arguments follow the constructor's order. The two RecyclerViews and the four TextViews
      // each share a type, so a swap there would compile and bind the wrong view.
      return new FragmentConversationsBinding((LinearLayout) rootView, rvConversationsRead,
          rvConversationsUnread, tvConversationsNoMessages, tvConversationsRead,
          tvConversationsUnread, tvConversationsUpToSixMonths);
    }
    // id still holds the failed lookup's id, which getResourceName turns into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
