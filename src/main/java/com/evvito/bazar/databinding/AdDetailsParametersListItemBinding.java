/*
 * Binds the ad_details_parameters_list_item layout, a LinearLayout root with a key TextView and a
 * value TextView, to typed fields. inflate creates the view tree and passes its root to bind. bind
 * looks up both TextViews in a fixed order and returns the binding only if each one is found.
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

public final class AdDetailsParametersListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvParameterKey;

  @NonNull
  public final TextView tvParameterValue;

  private AdDetailsParametersListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvParameterKey, @NonNull TextView tvParameterValue) {
    this.rootView = rootView;
    this.tvParameterKey = tvParameterKey;
    this.tvParameterValue = tvParameterValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdDetailsParametersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdDetailsParametersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent to get layout parameters but is not attached here, so
    // root is the inflated LinearLayout and not parent.
    View root = inflater.inflate(R.layout.ad_details_parameters_list_item, parent, false);
    if (attachToParent) {
      // Attaching happens only on request, and a null parent with attachToParent true fails at
      // this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdDetailsParametersListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_parameter_key;
      TextView tvParameterKey = ViewBindings.findChildViewById(rootView, id);
      if (tvParameterKey == null) {
        break missingId;
      }

      // This lookup runs only when the key view exists. If the value view is absent, id now holds
      // tv_parameter_value and the error names that id rather than the key.
      id = R.id.tv_parameter_value;
      TextView tvParameterValue = ViewBindings.findChildViewById(rootView, id);
      if (tvParameterValue == null) {
        break missingId;
      }

      return new AdDetailsParametersListItemBinding((LinearLayout) rootView, tvParameterKey,
          tvParameterValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
