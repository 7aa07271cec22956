/*
 * Gives typed access to the icon, parameters count and title views of one main history row under a
 * LinearLayout root. The inflate overloads load the layout and hand its root to bind. bind finds
 * all three views by id and throws a NullPointerException naming the first missing one.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class MainHistoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHistoryIcon;

  @NonNull
  public final TextView tvHistoryParametersCount;

  @NonNull
  public final TextView tvHistoryTitle;

  private MainHistoryListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivHistoryIcon,
      @NonNull TextView tvHistoryParametersCount, @NonNull TextView tvHistoryTitle) {
    this.rootView = rootView;
    this.ivHistoryIcon = ivHistoryIcon;
    this.tvHistoryParametersCount = tvHistoryParametersCount;
    this.tvHistoryTitle = tvHistoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the row is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the row root is returned, and parent serves for layout params. The
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main_history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainHistoryListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // The lookup order is icon, count, title, so if the count and title are both absent the
      // count id is reported.
      id = R.id.iv_history_icon;
      ImageView ivHistoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHistoryIcon == null) {
        break missingId;
      }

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

      // A root that is not a LinearLayout fails only here, after every lookup, with
      // ClassCastException.
      return new MainHistoryListItemBinding((LinearLayout) rootView, ivHistoryIcon,
          tvHistoryParametersCount, tvHistoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
