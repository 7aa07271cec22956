/*
 * Binds the views of the fragment_user_profile_more_information layout to typed public fields, so
 * callers reach them without repeated lookups. Either inflate overload creates the layout and
 * passes its root to bind, or a caller with an existing root calls bind directly. bind looks up
 * all thirteen child views in a fixed order and builds the object only once every one is found.
 * All fields are final and set once in the private constructor. A missing id ends binding with an
 * exception naming that id, and a root that is not a ConstraintLayout fails the cast.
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
import com.evvito.bazar.utils.BazaarFavouriteButtonView;

/**
 * Implements ViewBinding, with getRoot narrowed to ConstraintLayout so callers get the concrete
 * root type without a cast.
 */
public final class FragmentUserProfileMoreInformationBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only field whose type is an app class rather than a platform or library widget; bind
   * fetches it first, so a layout lacking it fails before any other lookup.
   */
  @NonNull
  public final BazaarFavouriteButtonView bfbvFavouriteButton;

  @NonNull
  public final ConstraintLayout clUserProfileFirstLineContent;

  @NonNull
  public final FrameLayout flUserProfileClose;

  @NonNull
  public final LinearLayout llUserProfileAddToFavourites;

  @NonNull
  public final LinearLayout llUserProfileFavouritesUpdate;

  @NonNull
  public final LinearLayout llUserProfileTextContent;

  @NonNull
  public final LinearLayout llUserProfileTransparent;

  @NonNull
  public final ShapeableImageView sivUserProfileAvatar;

  @NonNull
  public final TextView tvUserProfileFavouritesText;

  @NonNull
  public final TextView tvUserProfileFavouritesUpdate;

  @NonNull
  public final TextView tvUserProfileLastActive;

  @NonNull
  public final TextView tvUserProfileSlogan;

  @NonNull
  public final TextView tvUserProfileTitle;

  /**
   * Private, so the only way to get an instance is through bind, which has checked that every
   * argument was found; the arguments arrive in the same order as the fields.
   */
  private FragmentUserProfileMoreInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarFavouriteButtonView bfbvFavouriteButton,
      @NonNull ConstraintLayout clUserProfileFirstLineContent,
      @NonNull FrameLayout flUserProfileClose,
      @NonNull LinearLayout llUserProfileAddToFavourites,
      @NonNull LinearLayout llUserProfileFavouritesUpdate,
      @NonNull LinearLayout llUserProfileTextContent,
      @NonNull LinearLayout llUserProfileTransparent, @NonNull ShapeableImageView sivUserProfileAvatar,
      @NonNull TextView tvUserProfileFavouritesText,
      @NonNull TextView tvUserProfileFavouritesUpdate, @NonNull TextView tvUserProfileLastActive,
      @NonNull TextView tvUserProfileSlogan, @NonNull TextView tvUserProfileTitle) {
    this.rootView = rootView;
    this.bfbvFavouriteButton = bfbvFavouriteButton;
    this.clUserProfileFirstLineContent = clUserProfileFirstLineContent;
    this.flUserProfileClose = flUserProfileClose;
    this.llUserProfileAddToFavourites = llUserProfileAddToFavourites;
    this.llUserProfileFavouritesUpdate = llUserProfileFavouritesUpdate;
    this.llUserProfileTextContent = llUserProfileTextContent;
    this.llUserProfileTransparent = llUserProfileTransparent;
    this.sivUserProfileAvatar = sivUserProfileAvatar;
    this.tvUserProfileFavouritesText = tvUserProfileFavouritesText;
    this.tvUserProfileFavouritesUpdate = tvUserProfileFavouritesUpdate;
    this.tvUserProfileLastActive = tvUserProfileLastActive;
    this.tvUserProfileSlogan = tvUserProfileSlogan;
    this.tvUserProfileTitle = tvUserProfileTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserProfileMoreInformationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container and stays detached,
    // so the caller must attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserProfileMoreInformationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false on every call, so the parent, if any, only supplies layout
    // params; attaching is done by hand below so that bind gets the layout's own root rather than
    // the parent, which inflate returns when attachToRoot is true.
    View root = inflater.inflate(R.layout.fragment_user_profile_more_information, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserProfileMoreInformationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Any failed lookup jumps past the constructor call to the error code after this block; the
    // String named missingId below does not clash with the label because Java keeps labels in
    // their own namespace.
    missingId: {
      id = R.id.bfbv_favourite_button;
      // findChildViewById searches the views under rootView and returns null when the id is
      // absent; the result is cast to the variable's type, so a view of another type under this id
      // throws ClassCastException instead of returning null.
      BazaarFavouriteButtonView bfbvFavouriteButton = ViewBindings.findChildViewById(rootView, id);
      if (bfbvFavouriteButton == null) {
        break missingId;
      }

      id = R.id.cl_user_profile_first_line_content;
      ConstraintLayout clUserProfileFirstLineContent = ViewBindings.findChildViewById(rootView, id);
      if (clUserProfileFirstLineContent == null) {
        break missingId;
      }

      id = R.id.fl_user_profile_close;
      FrameLayout flUserProfileClose = ViewBindings.findChildViewById(rootView, id);
      if (flUserProfileClose == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_add_to_favourites;
      LinearLayout llUserProfileAddToFavourites = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileAddToFavourites == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_favourites_update;
      LinearLayout llUserProfileFavouritesUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileFavouritesUpdate == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_text_content;
      LinearLayout llUserProfileTextContent = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileTextContent == null) {
        break missingId;
      }

      id = R.id.ll_user_profile_transparent;
      LinearLayout llUserProfileTransparent = ViewBindings.findChildViewById(rootView, id);
      if (llUserProfileTransparent == null) {
        break missingId;
      }

      id = R.id.siv_user_profile_avatar;
      ShapeableImageView sivUserProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sivUserProfileAvatar == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_favourites_text;
      TextView tvUserProfileFavouritesText = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileFavouritesText == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_favourites_update;
      TextView tvUserProfileFavouritesUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileFavouritesUpdate == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_last_active;
      TextView tvUserProfileLastActive = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileLastActive == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_slogan;
      TextView tvUserProfileSlogan = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileSlogan == null) {
        break missingId;
      }

      id = R.id.tv_user_profile_title;
      TextView tvUserProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserProfileTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException for any other root type.
      return new FragmentUserProfileMoreInformationBinding((ConstraintLayout) rootView,
          bfbvFavouriteButton, clUserProfileFirstLineContent, flUserProfileClose,
          llUserProfileAddToFavourites, llUserProfileFavouritesUpdate, llUserProfileTextContent,
          llUserProfileTransparent, sivUserProfileAvatar, tvUserProfileFavouritesText,
          tvUserProfileFavouritesUpdate, tvUserProfileLastActive, tvUserProfileSlogan,
          tvUserProfileTitle);
    }
    // id holds the first id that was not found; for example, if the button and first-line content
    // are found but fl_user_profile_close is not, id is R.id.fl_user_profile_close and
    // getResourceName returns its full name in package:type/entry form, ending in
    // id/fl_user_profile_close.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; the message carries the readable name
    // rather than the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
