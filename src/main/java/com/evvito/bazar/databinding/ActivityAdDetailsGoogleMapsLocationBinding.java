/*
 * Binds the activity_ad_details_google_maps_location layout, a ConstraintLayout root with a single
 * fragment container found by id. inflate builds the tree detached, attaches it to the parent only
 * when attachToParent is true, then calls bind, which either returns the binding or throws a
 * NullPointerException naming the missing container.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityAdDetailsGoogleMapsLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView fcvGoogleMapsLocation;

  private ActivityAdDetailsGoogleMapsLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView fcvGoogleMapsLocation) {
    this.rootView = rootView;
    this.fcvGoogleMapsLocation = fcvGoogleMapsLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdDetailsGoogleMapsLocationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdDetailsGoogleMapsLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout parameters, but leaves
    // the attaching to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_ad_details_google_maps_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdDetailsGoogleMapsLocationBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      id = R.id.fcv_google_maps_location;
      FragmentContainerView fcvGoogleMapsLocation = ViewBindings.findChildViewById(rootView, id);
      if (fcvGoogleMapsLocation == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; a root of another type
      // throws ClassCastException.
      return new ActivityAdDetailsGoogleMapsLocationBinding((ConstraintLayout) rootView,
          fcvGoogleMapsLocation);
    }
    // Reached only when the one lookup fails, so id is always R.id.fcv_google_maps_location here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
