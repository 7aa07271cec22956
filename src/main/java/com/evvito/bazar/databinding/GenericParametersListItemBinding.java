/*
 * Binds a parameters list item whose ConstraintLayout root contains one required
 * BazaarCheckboxView. Both inflate overloads end in bind, which finds that view by ID. bind
 * returns a binding holding it, or throws an exception naming the ID when it is absent.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarCheckboxView;

public final class GenericParametersListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BazaarCheckboxView bcvParametersContent;

  private GenericParametersListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BazaarCheckboxView bcvParametersContent) {
    this.rootView = rootView;
    this.bcvParametersContent = bcvParametersContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericParametersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericParametersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done next and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.generic_parameters_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericParametersListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block skips the return and reaches the error path with id still set to
    // bcv_parameters_content.
    missingId: {
      id = R.id.bcv_parameters_content;
      // The lookup's result type comes from this assignment, so a view of a different class under
      // this ID throws ClassCastException here.
      BazaarCheckboxView bcvParametersContent = ViewBindings.findChildViewById(rootView, id);
      if (bcvParametersContent == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new GenericParametersListItemBinding((ConstraintLayout) rootView,
          bcvParametersContent);
    }
    // The full resource name of the missing ID is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
