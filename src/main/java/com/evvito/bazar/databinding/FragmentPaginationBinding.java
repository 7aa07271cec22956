/*
 * Binds the fragment_pagination layout, a LinearLayout root holding two ImageViews and a Spinner.
 * inflate loads and optionally attaches the layout, then calls bind. bind finds the three children
 * by ID and constructs the binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first ID that was not found.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentPaginationBinding implements ViewBinding {
  /**
   * LinearLayout root returned by getRoot.
   */
  private final LinearLayout rootView;

  public final ImageView ivPaginationNextPage;

  public final ImageView ivPaginationPreviousPage;

  public final Spinner sPaginationPages;

  /**
   * Private; bind supplies only non-null children.
   */
  private FragmentPaginationBinding(LinearLayout rootView, ImageView ivPaginationNextPage,
      ImageView ivPaginationPreviousPage, Spinner sPaginationPages) {
    this.rootView = rootView;
    this.ivPaginationNextPage = ivPaginationNextPage;
    this.ivPaginationPreviousPage = ivPaginationPreviousPage;
    this.sPaginationPages = sPaginationPages;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without parent layout parameters.
   */
  public static FragmentPaginationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentPaginationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here; the explicit addView below does the attaching so that bind receives
    // the layout root.
    View view = inflater.inflate(R.layout.fragment_pagination, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static FragmentPaginationBinding bind(View view) {
    // Looks up each required child; the first missing one is reported by its resource name.
      ImageView ivPaginationNextPage;
      // Holds the ID being looked up, so it names the missing child after a break.
      int id;
      missingId: {
        id = R.id.iv_pagination_next_page;
        // Searches only descendants of view, returning null if none carries the ID.
        ivPaginationNextPage = ViewBindings.findChildViewById(view, id);
        if (ivPaginationNextPage == null) {
          break missingId;
        }

        ImageView ivPaginationPreviousPage;
        id = R.id.iv_pagination_previous_page;
        ivPaginationPreviousPage = ViewBindings.findChildViewById(view, id);
        // The next-page image is checked first, so if both images were missing,
        // iv_pagination_next_page would be the one reported.
        if (ivPaginationPreviousPage == null) {
          break missingId;
        }

        Spinner sPaginationPages;
        id = R.id.s_pagination_pages;
        sPaginationPages = ViewBindings.findChildViewById(view, id);
        if (sPaginationPages == null) {
          break missingId;
        }

        // Reached only when all three lookups succeeded; the cast fails if the root is not a
        // LinearLayout.
        return new FragmentPaginationBinding((LinearLayout) view, ivPaginationNextPage,
            ivPaginationPreviousPage, sPaginationPages);
      }
      // For example, a missing spinner gives "<package>:id/s_pagination_pages" in the exception
      // message.
      String missingId = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
