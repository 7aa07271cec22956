/*
 * Binds R.layout.fragment_top_navigation_friday_bazaar to an object holding its close frame, logo
 * image and back-to-defaults text. Both inflate overloads end in bind, which may also be called on
 * a view that already exists. bind finds each child by ID in a fixed order and, at the first
 * absent one, throws a NullPointerException naming it instead of returning.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopNavigationFridayBazaarBinding implements ViewBinding {
  /**
   * Reachable only through getRoot; it is the very view given to bind, after a cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three public views are final and checked non-null by bind before the constructor stores
   * them.
   */
  @NonNull
  public final FrameLayout flTopNavigationFridayBazaarClose;

  @NonNull
  public final ImageView ivTopNavigationFridayBazaarLogo;

  @NonNull
  public final TextView tvTopNavigationFridayBazaarBackToDefaults;

  private FragmentTopNavigationFridayBazaarBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTopNavigationFridayBazaarClose,
      @NonNull ImageView ivTopNavigationFridayBazaarLogo,
      @NonNull TextView tvTopNavigationFridayBazaarBackToDefaults) {
    this.rootView = rootView;
    this.flTopNavigationFridayBazaarClose = flTopNavigationFridayBazaarClose;
    this.ivTopNavigationFridayBazaarLogo = ivTopNavigationFridayBazaarLogo;
    this.tvTopNavigationFridayBazaarBackToDefaults = tvTopNavigationFridayBazaarBackToDefaults;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopNavigationFridayBazaarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopNavigationFridayBazaarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root instead of parent; parent, if given, only
    // shapes its layout params until addView attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_top_navigation_friday_bazaar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopNavigationFridayBazaarBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // Example: for a root holding the close frame and logo but no back-to-defaults text, the first
    // two lookups pass, id ends as R.id.tv_top_navigation_friday_bazaar_back_to_defaults, and no
    // instance is made.
    missingId: {
      id = R.id.fl_top_navigation_friday_bazaar_close;
      FrameLayout flTopNavigationFridayBazaarClose = ViewBindings.findChildViewById(rootView, id);
      if (flTopNavigationFridayBazaarClose == null) {
        break missingId;
      }

      id = R.id.iv_top_navigation_friday_bazaar_logo;
      ImageView ivTopNavigationFridayBazaarLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivTopNavigationFridayBazaarLogo == null) {
        break missingId;
      }

      id = R.id.tv_top_navigation_friday_bazaar_back_to_defaults;
      TextView tvTopNavigationFridayBazaarBackToDefaults = ViewBindings.findChildViewById(rootView, id);
      if (tvTopNavigationFridayBazaarBackToDefaults == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views; a root that is not a ConstraintLayout
      // fails the cast with ClassCastException.
      return new FragmentTopNavigationFridayBazaarBinding((ConstraintLayout) rootView,
          flTopNavigationFridayBazaarClose, ivTopNavigationFridayBazaarLogo,
          tvTopNavigationFridayBazaarBackToDefaults);
    }
    // Here id is the last ID tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads Missing required view with ID: followed by the full resource name, such as
    // com.evvito.bazar:id/fl_top_navigation_friday_bazaar_close.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
