/*
 * Gives typed access to the twenty-one child views of the fragment_conversation_more_options
 * layout under its LinearLayout root. These are one FrameLayout, one ImageView, ten LinearLayouts,
 * one ShapeableImageView from the Material components library and eight TextViews. Both inflate
 * overloads end in bind, which checks all twenty-one ids one after another and stops at the first
 * absent one with a NullPointerException naming it. Only when every lookup succeeds does bind call
 * the private constructor, so all public fields of a returned instance are non-null. The fields
 * are final, so a new root needs a fresh inflate or bind.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.evvito.bazar.R;

/**
 * Implementing ViewBinding lets code that only knows that interface reach the root through
 * getRoot.
 */
public final class FragmentConversationMoreOptionsBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the given root to that class before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * First id checked by bind; if the layout lacks it, no other lookup runs and the error names
   * this id.
   */
  @NonNull
  public final FrameLayout flUserConversationMoreOptionsProfileClose;

  @NonNull
  public final ImageView ivUserConversationMoreOptionsProfileOnlineStatus;

  /**
   * The ten LinearLayout fields are looked up consecutively in this same order, so their relative
   * order also decides which one a failure reports.
   */
  @NonNull
  public final LinearLayout llConversationMoreOptionsAdsButton;

  @NonNull
  public final LinearLayout llConversationMoreOptionsBlockUser;

  @NonNull
  public final LinearLayout llConversationMoreOptionsRating;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsActivateConversation;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsArchiveConversation;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsDeleteConversation;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsIsMakingDeliveries;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsIsRespondingFast;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsToggleImportant;

  @NonNull
  public final LinearLayout llUserConversationMoreOptionsTransparent;

  /**
   * Declared with the Material class, so the layout must use ShapeableImageView or a subclass for
   * this id, or the assignment in bind throws.
   */
  @NonNull
  public final ShapeableImageView sivUserConversationMoreOptionsAvatar;

  /**
   * The eight TextView fields are looked up last, so none of them is reached if any earlier view
   * is missing.
   */
  @NonNull
  public final TextView tvConversationMoreOptionsBlockUser;

  @NonNull
  public final TextView tvConversationMoreOptionsCreatedAt;

  @NonNull
  public final TextView tvConversationMoreOptionsRatingsCount;

  @NonNull
  public final TextView tvUserConversationMoreOptionsIsPremium;

  @NonNull
  public final TextView tvUserConversationMoreOptionsLastActive;

  @NonNull
  public final TextView tvUserConversationMoreOptionsProfileTitle;

  @NonNull
  public final TextView tvUserConversationMoreOptionsToggleImportant;

  @NonNull
  public final TextView tvUserConversationMoreOptionsTotalCounter;

  /**
   * Parameters follow the field order and the lookup order in bind. Many share a type, so swapping
   * two LinearLayouts or two TextViews would compile but wire the wrong view; any change here must
   * be matched in the call at the end of bind.
   */
  private FragmentConversationMoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flUserConversationMoreOptionsProfileClose,
      @NonNull ImageView ivUserConversationMoreOptionsProfileOnlineStatus,
      @NonNull LinearLayout llConversationMoreOptionsAdsButton,
      @NonNull LinearLayout llConversationMoreOptionsBlockUser,
      @NonNull LinearLayout llConversationMoreOptionsRating,
      @NonNull LinearLayout llUserConversationMoreOptionsActivateConversation,
      @NonNull LinearLayout llUserConversationMoreOptionsArchiveConversation,
      @NonNull LinearLayout llUserConversationMoreOptionsDeleteConversation,
      @NonNull LinearLayout llUserConversationMoreOptionsIsMakingDeliveries,
      @NonNull LinearLayout llUserConversationMoreOptionsIsRespondingFast,
      @NonNull LinearLayout llUserConversationMoreOptionsToggleImportant,
      @NonNull LinearLayout llUserConversationMoreOptionsTransparent,
      @NonNull ShapeableImageView sivUserConversationMoreOptionsAvatar,
      @NonNull TextView tvConversationMoreOptionsBlockUser,
      @NonNull TextView tvConversationMoreOptionsCreatedAt,
      @NonNull TextView tvConversationMoreOptionsRatingsCount,
      @NonNull TextView tvUserConversationMoreOptionsIsPremium,
      @NonNull TextView tvUserConversationMoreOptionsLastActive,
      @NonNull TextView tvUserConversationMoreOptionsProfileTitle,
      @NonNull TextView tvUserConversationMoreOptionsToggleImportant,
      @NonNull TextView tvUserConversationMoreOptionsTotalCounter) {
    this.rootView = rootView;
    this.flUserConversationMoreOptionsProfileClose = flUserConversationMoreOptionsProfileClose;
    this.ivUserConversationMoreOptionsProfileOnlineStatus = ivUserConversationMoreOptionsProfileOnlineStatus;
    this.llConversationMoreOptionsAdsButton = llConversationMoreOptionsAdsButton;
    this.llConversationMoreOptionsBlockUser = llConversationMoreOptionsBlockUser;
    this.llConversationMoreOptionsRating = llConversationMoreOptionsRating;
    this.llUserConversationMoreOptionsActivateConversation = llUserConversationMoreOptionsActivateConversation;
    this.llUserConversationMoreOptionsArchiveConversation = llUserConversationMoreOptionsArchiveConversation;
    this.llUserConversationMoreOptionsDeleteConversation = llUserConversationMoreOptionsDeleteConversation;
    this.llUserConversationMoreOptionsIsMakingDeliveries = llUserConversationMoreOptionsIsMakingDeliveries;
    this.llUserConversationMoreOptionsIsRespondingFast = llUserConversationMoreOptionsIsRespondingFast;
    this.llUserConversationMoreOptionsToggleImportant = llUserConversationMoreOptionsToggleImportant;
    this.llUserConversationMoreOptionsTransparent = llUserConversationMoreOptionsTransparent;
    this.sivUserConversationMoreOptionsAvatar = sivUserConversationMoreOptionsAvatar;
    this.tvConversationMoreOptionsBlockUser = tvConversationMoreOptionsBlockUser;
    this.tvConversationMoreOptionsCreatedAt = tvConversationMoreOptionsCreatedAt;
    this.tvConversationMoreOptionsRatingsCount = tvConversationMoreOptionsRatingsCount;
    this.tvUserConversationMoreOptionsIsPremium = tvUserConversationMoreOptionsIsPremium;
    this.tvUserConversationMoreOptionsLastActive = tvUserConversationMoreOptionsLastActive;
    this.tvUserConversationMoreOptionsProfileTitle = tvUserConversationMoreOptionsProfileTitle;
    this.tvUserConversationMoreOptionsToggleImportant = tvUserConversationMoreOptionsToggleImportant;
    this.tvUserConversationMoreOptionsTotalCounter = tvUserConversationMoreOptionsTotalCounter;
  }

  /**
   * Returns the same LinearLayout object that bind received, so attaching or detaching it affects
   * the views these fields reference.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationMoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching; the caller must add getRoot()
    // to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationMoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is always the new LinearLayout and not parent, which is
    // what bind must search. parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_conversation_more_options, parent, false);
    // attachToParent true requires a non-null parent, otherwise this addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root inflated by any means; it only reads existing views and creates none.
   */
  @NonNull
  public static FragmentConversationMoreOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Checks run in declaration order: a layout missing both this view and
      // tv_user_conversation_more_options_total_counter reports only this one, because the break
      // skips every later lookup.
      id = R.id.fl_user_conversation_more_options_profile_close;
      FrameLayout flUserConversationMoreOptionsProfileClose = ViewBindings.findChildViewById(rootView, id);
      if (flUserConversationMoreOptionsProfileClose == null) {
        break missingId;
      }

      id = R.id.iv_user_conversation_more_options_profile_online_status;
      // The lookup's generic return type is fixed by the assignment target, so a view with this id
      // of another class throws ClassCastException here instead of taking the break path.
      ImageView ivUserConversationMoreOptionsProfileOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUserConversationMoreOptionsProfileOnlineStatus == null) {
        break missingId;
      }

      // This lookup and the nine after it all expect LinearLayouts, ending with
      // ll_user_conversation_more_options_transparent.
      id = R.id.ll_conversation_more_options_ads_button;
      LinearLayout llConversationMoreOptionsAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (llConversationMoreOptionsAdsButton == null) {
        break missingId;
      }

      id = R.id.ll_conversation_more_options_block_user;
      LinearLayout llConversationMoreOptionsBlockUser = ViewBindings.findChildViewById(rootView, id);
      if (llConversationMoreOptionsBlockUser == null) {
        break missingId;
      }

      id = R.id.ll_conversation_more_options_rating;
      LinearLayout llConversationMoreOptionsRating = ViewBindings.findChildViewById(rootView, id);
      if (llConversationMoreOptionsRating == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_activate_conversation;
      LinearLayout llUserConversationMoreOptionsActivateConversation = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsActivateConversation == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_archive_conversation;
      LinearLayout llUserConversationMoreOptionsArchiveConversation = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsArchiveConversation == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_delete_conversation;
      LinearLayout llUserConversationMoreOptionsDeleteConversation = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsDeleteConversation == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_is_making_deliveries;
      LinearLayout llUserConversationMoreOptionsIsMakingDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsIsMakingDeliveries == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_is_responding_fast;
      LinearLayout llUserConversationMoreOptionsIsRespondingFast = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsIsRespondingFast == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_toggle_important;
      LinearLayout llUserConversationMoreOptionsToggleImportant = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsToggleImportant == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_more_options_transparent;
      LinearLayout llUserConversationMoreOptionsTransparent = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationMoreOptionsTransparent == null) {
        break missingId;
      }

      // The only Material-library view; a plain ImageView under this id would fail the assignment
      // cast rather than count as missing.
      id = R.id.siv_user_conversation_more_options_avatar;
      ShapeableImageView sivUserConversationMoreOptionsAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sivUserConversationMoreOptionsAvatar == null) {
        break missingId;
      }

      // First of the eight TextView lookups, which run after the avatar and before construction.
      id = R.id.tv_conversation_more_options_block_user;
      TextView tvConversationMoreOptionsBlockUser = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationMoreOptionsBlockUser == null) {
        break missingId;
      }

      id = R.id.tv_conversation_more_options_created_at;
      TextView tvConversationMoreOptionsCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationMoreOptionsCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_conversation_more_options_ratings_count;
      TextView tvConversationMoreOptionsRatingsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvConversationMoreOptionsRatingsCount == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_more_options_is_premium;
      TextView tvUserConversationMoreOptionsIsPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationMoreOptionsIsPremium == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_more_options_last_active;
      TextView tvUserConversationMoreOptionsLastActive = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationMoreOptionsLastActive == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_more_options_profile_title;
      TextView tvUserConversationMoreOptionsProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationMoreOptionsProfileTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_more_options_toggle_important;
      TextView tvUserConversationMoreOptionsToggleImportant = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationMoreOptionsToggleImportant == null) {
        break missingId;
      }

      // Last required view; once it is found, every local is non-null and the constructor can run.
      id = R.id.tv_user_conversation_more_options_total_counter;
      TextView tvUserConversationMoreOptionsTotalCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationMoreOptionsTotalCounter == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups. A root of another type that
      // holds all twenty-one ids throws ClassCastException at this point.
      return new FragmentConversationMoreOptionsBinding((LinearLayout) rootView,
          flUserConversationMoreOptionsProfileClose, ivUserConversationMoreOptionsProfileOnlineStatus,
          llConversationMoreOptionsAdsButton, llConversationMoreOptionsBlockUser,
          llConversationMoreOptionsRating, llUserConversationMoreOptionsActivateConversation,
          llUserConversationMoreOptionsArchiveConversation, llUserConversationMoreOptionsDeleteConversation,
          llUserConversationMoreOptionsIsMakingDeliveries, llUserConversationMoreOptionsIsRespondingFast,
          llUserConversationMoreOptionsToggleImportant, llUserConversationMoreOptionsTransparent,
          sivUserConversationMoreOptionsAvatar, tvConversationMoreOptionsBlockUser,
          tvConversationMoreOptionsCreatedAt, tvConversationMoreOptionsRatingsCount,
          tvUserConversationMoreOptionsIsPremium, tvUserConversationMoreOptionsLastActive,
          tvUserConversationMoreOptionsProfileTitle, tvUserConversationMoreOptionsToggleImportant,
          tvUserConversationMoreOptionsTotalCounter);
    }
    // Reached only through a break, with id holding the failed lookup's id. For example, a missing
    // siv_user_conversation_more_options_avatar yields a message ending in that entry's full
    // resource name. The label and this local can both be named missingId because Java keeps
    // labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
