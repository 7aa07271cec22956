/*
 * Wraps the inflated package_active_list_item layout, a LinearLayout holding four TextViews, and
 * exposes them as typed final fields. Both inflate overloads end in bind, and bind can also be
 * called directly on a view that was inflated elsewhere. bind looks up every child once, so later
 * reads of the fields need no further searching, and it refuses to build a binding unless all four
 * views are present.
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

/**
 * A view Binding object can inflate XML layout resources and provide type-safe references
 * to the views within them.
 */
public final class PackageActiveListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPackageListCreatedAt;

  @NonNull
  public final TextView tvPackageListExpiresAt;

  @NonNull
  public final TextView tvPackageListInfo;

  @NonNull
  public final TextView tvPackageListLabel;

  /**
   * Private, so instances come from bind, which has already rejected any null view.
   */
  private PackageActiveListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvPackageListCreatedAt, @NonNull TextView tvPackageListExpiresAt,
      @NonNull TextView tvPackageListInfo, @NonNull TextView tvPackageListLabel) {
    this.rootView = rootView;
    this.tvPackageListCreatedAt = tvPackageListCreatedAt;
    this.tvPackageListExpiresAt = tvPackageListExpiresAt;
    this.tvPackageListInfo = tvPackageListInfo;
    this.tvPackageListLabel = tvPackageListLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageActiveListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackageActiveListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done by hand below. If attachToParent is true, parent must not be null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.package_active_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackageActiveListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.tv_package_list_created_at;
      // The lookups run in a fixed order and stop at the first miss, so if created_at and label
      // are both absent, only created_at is named in the exception.
      TextView tvPackageListCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageListCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_package_list_expires_at;
      TextView tvPackageListExpiresAt = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageListExpiresAt == null) {
        break missingId;
      }

      id = R.id.tv_package_list_info;
      TextView tvPackageListInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageListInfo == null) {
        break missingId;
      }

      id = R.id.tv_package_list_label;
      TextView tvPackageListLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageListLabel == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws a ClassCastException even
      // after all four children were found.
      return new PackageActiveListItemBinding((LinearLayout) rootView, tvPackageListCreatedAt,
          tvPackageListExpiresAt, tvPackageListInfo, tvPackageListLabel);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // turns it into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
