/*
 * Binds the ad_upsert_image_settings_list_item layout, a FrameLayout root with one ImageView, to
 * typed fields. inflate builds the tree and passes its root to bind. bind returns the binding once
 * the ImageView is found by id, and throws an exception naming that id if it is not.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class AdUpsertImageSettingsListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAdImageSettingsListItem;

  private AdUpsertImageSettingsListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivAdImageSettingsListItem) {
    this.rootView = rootView;
    this.ivAdImageSettingsListItem = ivAdImageSettingsListItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUpsertImageSettingsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdUpsertImageSettingsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the inflated FrameLayout and parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.ad_upsert_image_settings_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdUpsertImageSettingsListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_ad_image_settings_list_item;
      // As this is the only lookup, a thrown error can only name iv_ad_image_settings_list_item.
      ImageView ivAdImageSettingsListItem = ViewBindings.findChildViewById(rootView, id);
      if (ivAdImageSettingsListItem == null) {
        break missingId;
      }

      // Fails with ClassCastException if rootView is not a FrameLayout.
      return new AdUpsertImageSettingsListItemBinding((FrameLayout) rootView,
          ivAdImageSettingsListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
