/*
 * Gives typed access to an icon and a title in one location list row under a LinearLayout root.
 * The inflate overloads load the layout and hand its root to bind. bind finds both views by id and
 * throws a NullPointerException naming the first missing one.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class LocationListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLocationListItemIcon;

  @NonNull
  public final TextView tvLocationListItemTitle;

  private LocationListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivLocationListItemIcon, @NonNull TextView tvLocationListItemTitle) {
    this.rootView = rootView;
    this.ivLocationListItemIcon = ivLocationListItemIcon;
    this.tvLocationListItemTitle = tvLocationListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the row itself, and parent only supplies layout
    // params. A true attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.location_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The icon is looked up first, so if both views are absent the icon id is the one named.
      id = R.id.iv_location_list_item_icon;
      ImageView ivLocationListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationListItemIcon == null) {
        break missingId;
      }

      id = R.id.tv_location_list_item_title;
      TextView tvLocationListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationListItemTitle == null) {
        break missingId;
      }

      return new LocationListItemBinding((LinearLayout) rootView, ivLocationListItemIcon,
          tvLocationListItemTitle);
    }
    // Converts the failing int id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
