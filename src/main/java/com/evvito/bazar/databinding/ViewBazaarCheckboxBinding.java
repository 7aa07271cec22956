/*
 * Binds the view_bazaar_checkbox layout, whose image and text views are inflated straight into a
 * caller-supplied parent. The binding's root is therefore that parent rather than a view of the
 * layout's own. bind needs both children under the given root and otherwise throws, naming the
 * first absent one.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ViewBazaarCheckboxBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever view was passed to bind; it is never cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivBazaarCheckbox;

  @NonNull
  public final TextView tvBazaarCheckbox;

  private ViewBazaarCheckboxBinding(@NonNull View rootView, @NonNull ImageView ivBazaarCheckbox,
      @NonNull TextView tvBazaarCheckbox) {
    this.rootView = rootView;
    this.ivBazaarCheckbox = ivBazaarCheckbox;
    this.tvBazaarCheckbox = tvBazaarCheckbox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBazaarCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is parent, before any inflation
    // happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the inflated views to parent, so bind then searches parent itself for
    // the two children.
    inflater.inflate(R.layout.view_bazaar_checkbox, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewBazaarCheckboxBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.iv_bazaar_checkbox;
      ImageView ivBazaarCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivBazaarCheckbox == null) {
        break missingId;
      }

      id = R.id.tv_bazaar_checkbox;
      TextView tvBazaarCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (tvBazaarCheckbox == null) {
        break missingId;
      }

      // No cast is applied, so any view type can serve as the root as long as both children are
      // found under it.
      return new ViewBazaarCheckboxBinding(rootView, ivBazaarCheckbox, tvBazaarCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
