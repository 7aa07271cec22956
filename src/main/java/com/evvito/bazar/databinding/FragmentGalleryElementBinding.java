/*
 * Wraps the fragment_gallery_element layout, a FrameLayout root holding one ZoomageView, and
 * exposes that view once bind has confirmed it exists. The inflate overloads inflate without
 * attaching, add the root to a parent if asked, and then call bind, which also works on a view
 * that is already inflated.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jsibbold.zoomage.ZoomageView;
import com.evvito.bazar.R;

public final class FragmentGalleryElementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ZoomageView zvGalleryElement;

  private FragmentGalleryElementBinding(@NonNull FrameLayout rootView,
      @NonNull ZoomageView zvGalleryElement) {
    this.rootView = rootView;
    this.zvGalleryElement = zvGalleryElement;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryElementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With a single child, the block either returns or breaks at zv_gallery_element, so that is
    // the only id the exception can name.
    missingId: {
      id = R.id.zv_gallery_element;
      ZoomageView zvGalleryElement = ViewBindings.findChildViewById(rootView, id);
      if (zvGalleryElement == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other class throws
      // ClassCastException.
      return new FragmentGalleryElementBinding((FrameLayout) rootView, zvGalleryElement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
