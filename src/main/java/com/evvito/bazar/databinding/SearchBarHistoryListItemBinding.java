/*
 * Binds the search_bar_history_list_item layout, a ConstraintLayout root with the TextViews
 * tvHistoryParametersCount and tvHistoryTitle, to final fields. The three-argument inflate
 * inflates the layout against an optional parent, adds it when attachToParent is true and
 * delegates to bind. bind finds the two TextViews and throws on the first one missing; the
 * one-argument form passes no parent.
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

public final class SearchBarHistoryListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvHistoryParametersCount;

  @NonNull
  public final TextView tvHistoryTitle;

  private SearchBarHistoryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvHistoryParametersCount, @NonNull TextView tvHistoryTitle) {
    this.rootView = rootView;
    this.tvHistoryParametersCount = tvHistoryParametersCount;
    this.tvHistoryTitle = tvHistoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout given to bind, the same object on every call.
    return rootView;
  }

  @NonNull
  public static SearchBarHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_bar_history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarHistoryListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The count view is checked before the title, so a layout lacking both reports
      // tv_history_parameters_count.
      id = R.id.tv_history_parameters_count;
      TextView tvHistoryParametersCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryParametersCount == null) {
        break missingId;
      }

      id = R.id.tv_history_title;
      TextView tvHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTitle == null) {
        break missingId;
      }

      return new SearchBarHistoryListItemBinding((ConstraintLayout) rootView,
          tvHistoryParametersCount, tvHistoryTitle);
    }
    // The name is looked up through rootView's Resources, giving the full package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
