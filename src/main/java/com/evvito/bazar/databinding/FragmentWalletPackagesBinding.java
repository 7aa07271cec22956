/*
 * Binds the fragment_wallet_packages layout, rooted at a ScrollView, to three RecyclerViews and
 * five TextViews exposed as final public fields. The inflate overloads create the layout and
 * delegate to bind, which looks up the eight children in a fixed order. A binding is built only
 * when every lookup succeeds; the first missing id is reported by name in a NullPointerException.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentWalletPackagesBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed as ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView rvActivePackages;

  @NonNull
  public final RecyclerView rvExpiredServices;

  @NonNull
  public final RecyclerView rvRequestedServices;

  @NonNull
  public final TextView tvActivePackages;

  @NonNull
  public final TextView tvExpiredServices;

  @NonNull
  public final TextView tvRequestedServices;

  @NonNull
  public final TextView tvShowActiveServices;

  @NonNull
  public final TextView tvShowExpiredServices;

  private FragmentWalletPackagesBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView rvActivePackages, @NonNull RecyclerView rvExpiredServices,
      @NonNull RecyclerView rvRequestedServices, @NonNull TextView tvActivePackages,
      @NonNull TextView tvExpiredServices, @NonNull TextView tvRequestedServices,
      @NonNull TextView tvShowActiveServices, @NonNull TextView tvShowExpiredServices) {
    this.rootView = rootView;
    this.rvActivePackages = rvActivePackages;
    this.rvExpiredServices = rvExpiredServices;
    this.rvRequestedServices = rvRequestedServices;
    this.tvActivePackages = tvActivePackages;
    this.tvExpiredServices = tvExpiredServices;
    this.tvRequestedServices = tvRequestedServices;
    this.tvShowActiveServices = tvShowActiveServices;
    this.tvShowExpiredServices = tvShowExpiredServices;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletPackagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the root detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletPackagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root that bind expects; the parent, if
    // given, only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_wallet_packages, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletPackagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      // The three RecyclerViews are checked before the five TextViews, so a layout lacking both
      // rv_requested_services and tv_show_active_services fails with rv_requested_services in the
      // message.
      id = R.id.rv_active_packages;
      RecyclerView rvActivePackages = ViewBindings.findChildViewById(rootView, id);
      if (rvActivePackages == null) {
        break missingId;
      }

      id = R.id.rv_expired_services;
      RecyclerView rvExpiredServices = ViewBindings.findChildViewById(rootView, id);
      if (rvExpiredServices == null) {
        break missingId;
      }

      id = R.id.rv_requested_services;
      RecyclerView rvRequestedServices = ViewBindings.findChildViewById(rootView, id);
      if (rvRequestedServices == null) {
        break missingId;
      }

      id = R.id.tv_active_packages;
      TextView tvActivePackages = ViewBindings.findChildViewById(rootView, id);
      if (tvActivePackages == null) {
        break missingId;
      }

      id = R.id.tv_expired_services;
      TextView tvExpiredServices = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiredServices == null) {
        break missingId;
      }

      id = R.id.tv_requested_services;
      TextView tvRequestedServices = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestedServices == null) {
        break missingId;
      }

      id = R.id.tv_show_active_services;
      TextView tvShowActiveServices = ViewBindings.findChildViewById(rootView, id);
      if (tvShowActiveServices == null) {
        break missingId;
      }

      id = R.id.tv_show_expired_services;
      TextView tvShowExpiredServices = ViewBindings.findChildViewById(rootView, id);
      if (tvShowExpiredServices == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a ScrollView; any other root throws
      // ClassCastException even when all eight children exist.
      return new FragmentWalletPackagesBinding((ScrollView) rootView, rvActivePackages,
          rvExpiredServices, rvRequestedServices, tvActivePackages, tvExpiredServices,
          tvRequestedServices, tvShowActiveServices, tvShowExpiredServices);
    }
    // id holds the first id not found, and getResourceName turns it into the readable name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
