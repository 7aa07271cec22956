/*
 * Gives typed access to the two text views of a last searched locations row, a primary and a
 * secondary line under a LinearLayout root. The inflate overloads load the layout and pass its
 * root to bind. bind resolves both views by id and throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class LastSearchedLocationsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLocationListItemPrimaryLocation;

  @NonNull
  public final TextView tvLocationListItemSecondaryLocation;

  private LastSearchedLocationsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvLocationListItemPrimaryLocation,
      @NonNull TextView tvLocationListItemSecondaryLocation) {
    this.rootView = rootView;
    this.tvLocationListItemPrimaryLocation = tvLocationListItemPrimaryLocation;
    this.tvLocationListItemSecondaryLocation = tvLocationListItemSecondaryLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LastSearchedLocationsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached and without parent layout params; the caller attaches getRoot later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LastSearchedLocationsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that inflate returns the row root. The flag is honoured by
    // the explicit addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.last_searched_locations_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LastSearchedLocationsListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The primary view is checked first, so when both are absent the primary id is the one
      // reported.
      id = R.id.tv_location_list_item_primary_location;
      TextView tvLocationListItemPrimaryLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationListItemPrimaryLocation == null) {
        break missingId;
      }

      id = R.id.tv_location_list_item_secondary_location;
      TextView tvLocationListItemSecondaryLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationListItemSecondaryLocation == null) {
        break missingId;
      }

      // A root that is not a LinearLayout passes both lookups and then fails here with
      // ClassCastException.
      return new LastSearchedLocationsListItemBinding((LinearLayout) rootView,
          tvLocationListItemPrimaryLocation, tvLocationListItemSecondaryLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
