/*
 * Binds one row of the search_ad_parameters_list_item layout, a LinearLayout root with a single
 * TextView, tvSearchAdParameterValue. inflate creates the row and attaches it to parent only when
 * asked. bind finds the TextView or throws a NullPointerException naming its ID.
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

public final class SearchAdParametersListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSearchAdParameterValue;

  private SearchAdParametersListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSearchAdParameterValue) {
    this.rootView = rootView;
    this.tvSearchAdParameterValue = tvSearchAdParameterValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchAdParametersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchAdParametersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the row layout params from that parent while
    // leaving it detached, unless attachToParent requests the addView below.
    View root = inflater.inflate(R.layout.search_ad_parameters_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchAdParametersListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // With one child the labeled block has a single break, so id is always
    // R.id.tv_search_ad_parameter_value when the throw is reached.
    missingId: {
      id = R.id.tv_search_ad_parameter_value;
      TextView tvSearchAdParameterValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchAdParameterValue == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the row's root is not a LinearLayout.
      return new SearchAdParametersListItemBinding((LinearLayout) rootView,
          tvSearchAdParameterValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
