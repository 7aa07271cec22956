/*
 * Binds the searches_list_item layout, a ConstraintLayout root with one required TextView found by
 * tv_generic_list_item_2_title. Both inflate overloads pass the new tree to bind, which alone
 * calls the private constructor.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class SearchesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGenericListItem2Title;

  private SearchesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvGenericListItem2Title) {
    this.rootView = rootView;
    this.tvGenericListItem2Title = tvGenericListItem2Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params. addView attaches afterwards and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.searches_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchesListItemBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, any break reports tv_generic_list_item_2_title. The root must also be a
    // ConstraintLayout, or the cast on return throws ClassCastException.
    missingId: {
      id = R.id.tv_generic_list_item_2_title;
      TextView tvGenericListItem2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvGenericListItem2Title == null) {
        break missingId;
      }

      return new SearchesListItemBinding((ConstraintLayout) rootView, tvGenericListItem2Title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
