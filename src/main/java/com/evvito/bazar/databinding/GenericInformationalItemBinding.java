/*
 * Binds an informational item with a FrameLayout root and one required TextView. inflate creates
 * the layout and passes its root to bind, which looks up the TextView by ID and either returns a
 * binding with it set or throws, naming the missing ID.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class GenericInformationalItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvInformation;

  private GenericInformationalItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvInformation) {
    this.rootView = rootView;
    this.tvInformation = tvInformation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericInformationalItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericInformationalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; with attachToParent true, addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.generic_informational_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericInformationalItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to tv_information, skipping the constructor
    // call.
    missingId: {
      id = R.id.tv_information;
      TextView tvInformation = ViewBindings.findChildViewById(rootView, id);
      if (tvInformation == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; another root class throws ClassCastException.
      return new GenericInformationalItemBinding((FrameLayout) rootView, tvInformation);
    }
    // The numeric ID is turned into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
