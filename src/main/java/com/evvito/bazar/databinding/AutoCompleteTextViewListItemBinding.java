/*
 * Binds the auto_complete_text_view_list_item layout, a LinearLayout root holding a single
 * TextView, to typed fields. Each inflate overload inflates the layout and passes its root to
 * bind. bind looks up the TextView by id and wraps it with the root, or throws a
 * NullPointerException naming the id.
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

public final class AutoCompleteTextViewListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAutoCompleteTextViewListItem;

  private AutoCompleteTextViewListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAutoCompleteTextViewListItem) {
    this.rootView = rootView;
    this.tvAutoCompleteTextViewListItem = tvAutoCompleteTextViewListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoCompleteTextViewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the layout file are not applied, and the
    // view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoCompleteTextViewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so root is the item's LinearLayout and not parent.
    View root = inflater.inflate(R.layout.auto_complete_text_view_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoCompleteTextViewListItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_auto_complete_text_view_list_item;
      TextView tvAutoCompleteTextViewListItem = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoCompleteTextViewListItem == null) {
        break missingId;
      }

      // The cast fails with ClassCastException for a root that is not a LinearLayout.
      return new AutoCompleteTextViewListItemBinding((LinearLayout) rootView,
          tvAutoCompleteTextViewListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
