/*
 * Ties an inflated view tree, whose root is a LinearLayout, to typed fields for a switch and its
 * label text view. Callers either inflate the layout, optionally adding it to a parent, or bind an
 * existing root. Both paths end in bind, which looks up each child by id and throws if one is
 * absent.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ViewBazaarSwitchCompatCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat scElement;

  @NonNull
  public final TextView tvSwitchCompatLabel;

  private ViewBazaarSwitchCompatCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat scElement, @NonNull TextView tvSwitchCompatLabel) {
    this.rootView = rootView;
    this.scElement = scElement;
    this.tvSwitchCompatLabel = tvSwitchCompatLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBazaarSwitchCompatCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBazaarSwitchCompatCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view by hand afterwards means bind receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.view_bazaar_switch_compat_checkbox, parent, false);
    // A true flag needs a non-null parent, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBazaarSwitchCompatCheckboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last id tried, so after a break it names the view that was not found.
    missingId: {
      id = R.id.sc_element;
      SwitchCompat scElement = ViewBindings.findChildViewById(rootView, id);
      if (scElement == null) {
        break missingId;
      }

      id = R.id.tv_switch_compat_label;
      TextView tvSwitchCompatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchCompatLabel == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ViewBazaarSwitchCompatCheckboxBinding((LinearLayout) rootView, scElement,
          tvSwitchCompatLabel);
    }
    // The numeric id is turned into its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
