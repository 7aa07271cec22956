/*
 * Binds the favourite-users list item layout to typed view references. Either inflate overload
 * builds the view tree from R.layout.favourite_users_list_item and hands its root to bind. bind
 * looks up fifteen required children by id in a fixed order and stops at the first one absent,
 * throwing a NullPointerException that names it. When all are found, it builds the holder, whose
 * public final fields callers read afterwards. The root must be a ConstraintLayout and is exposed
 * both through getRoot and through clFavouriteUsersWrapper.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView;

/**
 * Holds one reference per required view; every field is final and set only by the private
 * constructor, so instances come only from bind or inflate.
 */
public final class FavouriteUsersListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BazaarSwitchCompatCheckboxView bsccvFavouriteUserIsSubscribed;

  /**
   * Not looked up as a child: bind stores the root view itself here, so this field and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout clFavouriteUsersWrapper;

  @NonNull
  public final ConstraintLayout clIsPremiumAvatarAndDeleteWrapper;

  @NonNull
  public final FrameLayout flDeleteFavouriteUser;

  /**
   * bind requires both this row and llFavouriteUserAdsCounterWithoutNewAds, so the layout must
   * define both ids or binding fails.
   */
  @NonNull
  public final LinearLayout llFavouriteUserAdsCounterWithNewAds;

  @NonNull
  public final LinearLayout llFavouriteUserAdsCounterWithoutNewAds;

  @NonNull
  public final LinearLayout llFavouriteUserTextContent;

  @NonNull
  public final ShapeableImageView sivFavouriteUserAvatar;

  @NonNull
  public final ShapeableImageView sivFavouriteUserCover;

  @NonNull
  public final TextView tvFavouriteUserIsPremium;

  @NonNull
  public final TextView tvFavouriteUserLastActive;

  @NonNull
  public final TextView tvFavouriteUserNewTotalCounterWithNewAds;

  @NonNull
  public final TextView tvFavouriteUserTitle;

  @NonNull
  public final TextView tvFavouriteUserTotalCounterTextWithNewAds;

  @NonNull
  public final TextView tvFavouriteUserTotalCounterWithNewAds;

  @NonNull
  public final TextView tvFavouriteUserTotalCounterWithoutNewAds;

  /**
   * Private so that every instance passes through bind's checks; the constructor stores its
   * arguments without validating them.
   */
  private FavouriteUsersListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarSwitchCompatCheckboxView bsccvFavouriteUserIsSubscribed,
      @NonNull ConstraintLayout clFavouriteUsersWrapper,
      @NonNull ConstraintLayout clIsPremiumAvatarAndDeleteWrapper,
      @NonNull FrameLayout flDeleteFavouriteUser,
      @NonNull LinearLayout llFavouriteUserAdsCounterWithNewAds,
      @NonNull LinearLayout llFavouriteUserAdsCounterWithoutNewAds,
      @NonNull LinearLayout llFavouriteUserTextContent,
      @NonNull ShapeableImageView sivFavouriteUserAvatar,
      @NonNull ShapeableImageView sivFavouriteUserCover,
      @NonNull TextView tvFavouriteUserIsPremium, @NonNull TextView tvFavouriteUserLastActive,
      @NonNull TextView tvFavouriteUserNewTotalCounterWithNewAds,
      @NonNull TextView tvFavouriteUserTitle,
      @NonNull TextView tvFavouriteUserTotalCounterTextWithNewAds,
      @NonNull TextView tvFavouriteUserTotalCounterWithNewAds,
      @NonNull TextView tvFavouriteUserTotalCounterWithoutNewAds) {
    this.rootView = rootView;
    this.bsccvFavouriteUserIsSubscribed = bsccvFavouriteUserIsSubscribed;
    this.clFavouriteUsersWrapper = clFavouriteUsersWrapper;
    this.clIsPremiumAvatarAndDeleteWrapper = clIsPremiumAvatarAndDeleteWrapper;
    this.flDeleteFavouriteUser = flDeleteFavouriteUser;
    this.llFavouriteUserAdsCounterWithNewAds = llFavouriteUserAdsCounterWithNewAds;
    this.llFavouriteUserAdsCounterWithoutNewAds = llFavouriteUserAdsCounterWithoutNewAds;
    this.llFavouriteUserTextContent = llFavouriteUserTextContent;
    this.sivFavouriteUserAvatar = sivFavouriteUserAvatar;
    this.sivFavouriteUserCover = sivFavouriteUserCover;
    this.tvFavouriteUserIsPremium = tvFavouriteUserIsPremium;
    this.tvFavouriteUserLastActive = tvFavouriteUserLastActive;
    this.tvFavouriteUserNewTotalCounterWithNewAds = tvFavouriteUserNewTotalCounterWithNewAds;
    this.tvFavouriteUserTitle = tvFavouriteUserTitle;
    this.tvFavouriteUserTotalCounterTextWithNewAds = tvFavouriteUserTotalCounterTextWithNewAds;
    this.tvFavouriteUserTotalCounterWithNewAds = tvFavouriteUserTotalCounterWithNewAds;
    this.tvFavouriteUserTotalCounterWithoutNewAds = tvFavouriteUserTotalCounterWithoutNewAds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and stays detached
   * until the caller adds it to a hierarchy.
   */
  @NonNull
  public static FavouriteUsersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouriteUsersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater derive layout params from parent
    // without adding the view; attaching, when asked, is done separately just below.
    View root = inflater.inflate(R.layout.favourite_users_list_item, parent, false);
    // attachToParent may be true only when parent is non-null, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ConstraintLayout root of favourite_users_list_item; any other root type
   * fails with ClassCastException at the casts, and an absent child id ends in the exception at
   * the bottom.
   */
  @NonNull
  public static FavouriteUsersListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // A break out of this block skips the return and reaches the reporting code with id still
    // holding the failed lookup. Lookups after the failing one never run, so only the first
    // missing view is named. For example, if tv_favourite_user_title is absent, the eleven lookups
    // before it succeed, the twelfth returns null, and the message names that id.
    missingId: {
      id = R.id.bsccv_favourite_user_is_subscribed;
      BazaarSwitchCompatCheckboxView bsccvFavouriteUserIsSubscribed = ViewBindings.findChildViewById(rootView, id);
      if (bsccvFavouriteUserIsSubscribed == null) {
        break missingId;
      }

      // Here the root is taken directly by cast rather than searched for, so a wrong root type
      // shows up as ClassCastException, not as a missing-view error.
      ConstraintLayout clFavouriteUsersWrapper = (ConstraintLayout) rootView;

      id = R.id.cl_is_premium_avatar_and_delete_wrapper;
      ConstraintLayout clIsPremiumAvatarAndDeleteWrapper = ViewBindings.findChildViewById(rootView, id);
      if (clIsPremiumAvatarAndDeleteWrapper == null) {
        break missingId;
      }

      id = R.id.fl_delete_favourite_user;
      FrameLayout flDeleteFavouriteUser = ViewBindings.findChildViewById(rootView, id);
      if (flDeleteFavouriteUser == null) {
        break missingId;
      }

      id = R.id.ll_favourite_user_ads_counter_with_new_ads;
      LinearLayout llFavouriteUserAdsCounterWithNewAds = ViewBindings.findChildViewById(rootView, id);
      if (llFavouriteUserAdsCounterWithNewAds == null) {
        break missingId;
      }

      id = R.id.ll_favourite_user_ads_counter_without_new_ads;
      LinearLayout llFavouriteUserAdsCounterWithoutNewAds = ViewBindings.findChildViewById(rootView, id);
      if (llFavouriteUserAdsCounterWithoutNewAds == null) {
        break missingId;
      }

      id = R.id.ll_favourite_user_text_content;
      LinearLayout llFavouriteUserTextContent = ViewBindings.findChildViewById(rootView, id);
      if (llFavouriteUserTextContent == null) {
        break missingId;
      }

      id = R.id.siv_favourite_user_avatar;
      ShapeableImageView sivFavouriteUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sivFavouriteUserAvatar == null) {
        break missingId;
      }

      id = R.id.siv_favourite_user_cover;
      ShapeableImageView sivFavouriteUserCover = ViewBindings.findChildViewById(rootView, id);
      if (sivFavouriteUserCover == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_is_premium;
      TextView tvFavouriteUserIsPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserIsPremium == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_last_active;
      TextView tvFavouriteUserLastActive = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserLastActive == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_new_total_counter_with_new_ads;
      TextView tvFavouriteUserNewTotalCounterWithNewAds = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserNewTotalCounterWithNewAds == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_title;
      TextView tvFavouriteUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserTitle == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_total_counter_text_with_new_ads;
      TextView tvFavouriteUserTotalCounterTextWithNewAds = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserTotalCounterTextWithNewAds == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_total_counter_with_new_ads;
      TextView tvFavouriteUserTotalCounterWithNewAds = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserTotalCounterWithNewAds == null) {
        break missingId;
      }

      id = R.id.tv_favourite_user_total_counter_without_new_ads;
      TextView tvFavouriteUserTotalCounterWithoutNewAds = ViewBindings.findChildViewById(rootView, id);
      if (tvFavouriteUserTotalCounterWithoutNewAds == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null, so every field of the new binding
      // matches its non-null annotation.
      return new FavouriteUsersListItemBinding((ConstraintLayout) rootView,
          bsccvFavouriteUserIsSubscribed, clFavouriteUsersWrapper,
          clIsPremiumAvatarAndDeleteWrapper, flDeleteFavouriteUser,
          llFavouriteUserAdsCounterWithNewAds, llFavouriteUserAdsCounterWithoutNewAds,
          llFavouriteUserTextContent, sivFavouriteUserAvatar, sivFavouriteUserCover,
          tvFavouriteUserIsPremium, tvFavouriteUserLastActive, tvFavouriteUserNewTotalCounterWithNewAds,
          tvFavouriteUserTitle, tvFavouriteUserTotalCounterTextWithNewAds,
          tvFavouriteUserTotalCounterWithNewAds, tvFavouriteUserTotalCounterWithoutNewAds);
    }
    // getResourceName turns the integer id into a readable name in package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
