/*
 * Wraps the fragment_top_navigation_ad_not_existing layout, a ConstraintLayout root with one image
 * view, in a typed binding. Inflating or binding a view checks that the image is present, and
 * throws a NullPointerException naming its id when it is not.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationAdNotExistingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTopNavigationAdNotExisting;

  private FragmentTopNavigationAdNotExistingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivTopNavigationAdNotExisting) {
    this.rootView = rootView;
    this.ivTopNavigationAdNotExisting = ivTopNavigationAdNotExisting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationAdNotExistingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationAdNotExistingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added to the parent afterwards if requested, so bind
    // always receives the layout root. attachToParent true with a null parent throws on the
    // addView call.
    View root = inflater.inflate(R.layout.fragment_top_navigation_ad_not_existing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationAdNotExistingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_top_navigation_ad_not_existing;
      ImageView ivTopNavigationAdNotExisting = ViewBindings.findChildViewById(rootView, id);
      if (ivTopNavigationAdNotExisting == null) {
        break missingId;
      }

      // The root is cast only after the image lookup succeeds, so a missing image is reported
      // before a wrong root type would be.
      return new FragmentTopNavigationAdNotExistingBinding((ConstraintLayout) rootView,
          ivTopNavigationAdNotExisting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
