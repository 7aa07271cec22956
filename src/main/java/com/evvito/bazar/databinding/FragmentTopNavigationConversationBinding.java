/*
 * Binds the conversation top-navigation layout to typed fields, so callers reach its fifteen child
 * views without their own ID lookups. Control enters through either inflate overload, which
 * inflates R.layout.fragment_top_navigation_conversation and hands the root to bind, or directly
 * through bind for a view that already exists. bind looks up every child by ID in a fixed order
 * and builds an instance only when all are found; otherwise it throws a NullPointerException
 * naming the first absent ID. An instance never changes after construction: the private
 * constructor stores each view once, and getRoot returns the stored root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationConversationBinding implements ViewBinding {
  /**
   * Layout root, kept private and exposed only through getRoot; bind casts the given view to
   * ConstraintLayout before it is stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set once by the constructor; because bind rejects any null
   * lookup, none of them is null on a built instance.
   */
  @NonNull
  public final ConstraintLayout clUserConversationInfo;

  @NonNull
  public final ConstraintLayout clUserConversationOnlineStatus;

  @NonNull
  public final ConstraintLayout clUserConversationProfileImage;

  @NonNull
  public final FrameLayout flUserConversationBackButton;

  @NonNull
  public final FrameLayout flUserConversationLastSeenWrapper;

  @NonNull
  public final FrameLayout flUserConversationMoreOptions;

  @NonNull
  public final ImageView ivUserConversationAdTitleArrow;

  @NonNull
  public final ImageView ivUserConversationMoreOptions;

  @NonNull
  public final ImageView ivUserConversationOnlineStatus;

  @NonNull
  public final ImageView ivUserConversationPartnerAvatar;

  @NonNull
  public final LinearLayout llUserConversationAdWrapper;

  @NonNull
  public final TextView tvUserConversationAdTitle;

  @NonNull
  public final TextView tvUserConversationInactiveLabel;

  @NonNull
  public final TextView tvUserConversationLastSeen;

  @NonNull
  public final TextView tvUserConversationTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument;
   * arguments follow the same order as the fields.
   */
  private FragmentTopNavigationConversationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clUserConversationInfo,
      @NonNull ConstraintLayout clUserConversationOnlineStatus,
      @NonNull ConstraintLayout clUserConversationProfileImage,
      @NonNull FrameLayout flUserConversationBackButton,
      @NonNull FrameLayout flUserConversationLastSeenWrapper,
      @NonNull FrameLayout flUserConversationMoreOptions,
      @NonNull ImageView ivUserConversationAdTitleArrow,
      @NonNull ImageView ivUserConversationMoreOptions,
      @NonNull ImageView ivUserConversationOnlineStatus,
      @NonNull ImageView ivUserConversationPartnerAvatar,
      @NonNull LinearLayout llUserConversationAdWrapper,
      @NonNull TextView tvUserConversationAdTitle,
      @NonNull TextView tvUserConversationInactiveLabel,
      @NonNull TextView tvUserConversationLastSeen, @NonNull TextView tvUserConversationTitle) {
    this.rootView = rootView;
    this.clUserConversationInfo = clUserConversationInfo;
    this.clUserConversationOnlineStatus = clUserConversationOnlineStatus;
    this.clUserConversationProfileImage = clUserConversationProfileImage;
    this.flUserConversationBackButton = flUserConversationBackButton;
    this.flUserConversationLastSeenWrapper = flUserConversationLastSeenWrapper;
    this.flUserConversationMoreOptions = flUserConversationMoreOptions;
    this.ivUserConversationAdTitleArrow = ivUserConversationAdTitleArrow;
    this.ivUserConversationMoreOptions = ivUserConversationMoreOptions;
    this.ivUserConversationOnlineStatus = ivUserConversationOnlineStatus;
    this.ivUserConversationPartnerAvatar = ivUserConversationPartnerAvatar;
    this.llUserConversationAdWrapper = llUserConversationAdWrapper;
    this.tvUserConversationAdTitle = tvUserConversationAdTitle;
    this.tvUserConversationInactiveLabel = tvUserConversationInactiveLabel;
    this.tvUserConversationLastSeen = tvUserConversationLastSeen;
    this.tvUserConversationTitle = tvUserConversationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root object that bind received, so changes made through it show in the live
    // layout.
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated detached and without layout params from a container;
    // the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the new root itself rather than parent, while
    // parent still supplies layout params; attaching, when asked for, is done by addView below,
    // and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_top_navigation_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if it throws, the root added above stays inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationConversationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // The labeled block lets every failed lookup jump to the single throw after it, carrying the
    // last value written to id. Example: if the three ConstraintLayouts are found but
    // fl_user_conversation_back_button is absent, id still holds that fourth ID on exit, and the
    // exception names it even when later views are missing too.
    missingId: {
      id = R.id.cl_user_conversation_info;
      // A null result means no view with this ID was found under rootView; the null check, not an
      // exception from the lookup, is what stops the search.
      ConstraintLayout clUserConversationInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserConversationInfo == null) {
        break missingId;
      }

      id = R.id.cl_user_conversation_online_status;
      ConstraintLayout clUserConversationOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (clUserConversationOnlineStatus == null) {
        break missingId;
      }

      id = R.id.cl_user_conversation_profile_image;
      ConstraintLayout clUserConversationProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (clUserConversationProfileImage == null) {
        break missingId;
      }

      id = R.id.fl_user_conversation_back_button;
      FrameLayout flUserConversationBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flUserConversationBackButton == null) {
        break missingId;
      }

      id = R.id.fl_user_conversation_last_seen_wrapper;
      FrameLayout flUserConversationLastSeenWrapper = ViewBindings.findChildViewById(rootView, id);
      if (flUserConversationLastSeenWrapper == null) {
        break missingId;
      }

      id = R.id.fl_user_conversation_more_options;
      FrameLayout flUserConversationMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (flUserConversationMoreOptions == null) {
        break missingId;
      }

      id = R.id.iv_user_conversation_ad_title_arrow;
      ImageView ivUserConversationAdTitleArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUserConversationAdTitleArrow == null) {
        break missingId;
      }

      id = R.id.iv_user_conversation_more_options;
      ImageView ivUserConversationMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (ivUserConversationMoreOptions == null) {
        break missingId;
      }

      id = R.id.iv_user_conversation_online_status;
      ImageView ivUserConversationOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUserConversationOnlineStatus == null) {
        break missingId;
      }

      id = R.id.iv_user_conversation_partner_avatar;
      ImageView ivUserConversationPartnerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserConversationPartnerAvatar == null) {
        break missingId;
      }

      id = R.id.ll_user_conversation_ad_wrapper;
      LinearLayout llUserConversationAdWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llUserConversationAdWrapper == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_ad_title;
      TextView tvUserConversationAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationAdTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_inactive_label;
      TextView tvUserConversationInactiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationInactiveLabel == null) {
        break missingId;
      }

      id = R.id.tv_user_conversation_last_seen;
      TextView tvUserConversationLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationLastSeen == null) {
        break missingId;
      }

      // Last of the fifteen lookups; once it passes, id is no longer read.
      id = R.id.tv_user_conversation_title;
      TextView tvUserConversationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserConversationTitle == null) {
        break missingId;
      }

      // Runs only when all fifteen lookups succeeded. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout, even though every child was found.
      return new FragmentTopNavigationConversationBinding((ConstraintLayout) rootView,
          clUserConversationInfo, clUserConversationOnlineStatus, clUserConversationProfileImage,
          flUserConversationBackButton, flUserConversationLastSeenWrapper,
          flUserConversationMoreOptions, ivUserConversationAdTitleArrow,
          ivUserConversationMoreOptions, ivUserConversationOnlineStatus,
          ivUserConversationPartnerAvatar, llUserConversationAdWrapper, tvUserConversationAdTitle,
          tvUserConversationInactiveLabel, tvUserConversationLastSeen, tvUserConversationTitle);
    }
    // Reached only through a break. getResourceName turns the raw integer into a readable name
    // such as com.evvito.bazar:id/cl_user_conversation_info. It throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed text and the resource name, for example Missing required view
    // with ID: com.evvito.bazar:id/fl_user_conversation_back_button.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
