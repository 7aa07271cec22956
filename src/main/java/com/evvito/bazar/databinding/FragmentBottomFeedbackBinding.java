/*
 * Binds the fragment_bottom_feedback layout, a LinearLayout root holding another LinearLayout and
 * a TextView, to two final typed fields. The inflate overloads inflate the layout and hand the
 * root to bind. bind looks up both child views and throws if either is absent, so a returned
 * instance always has both fields set.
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

public final class FragmentBottomFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llBottomFeedbackWrapper;

  @NonNull
  public final TextView tvBottomFeedback;

  private FragmentBottomFeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llBottomFeedbackWrapper, @NonNull TextView tvBottomFeedback) {
    this.rootView = rootView;
    this.llBottomFeedbackWrapper = llBottomFeedbackWrapper;
    this.tvBottomFeedback = tvBottomFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false whatever the flag, so root is always the inflated LinearLayout; parent
    // only supplies layout params, and the addView below needs a non-null parent when attaching.
    View root = inflater.inflate(R.layout.fragment_bottom_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomFeedbackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ll_bottom_feedback_wrapper;
      LinearLayout llBottomFeedbackWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llBottomFeedbackWrapper == null) {
        break missingId;
      }

      id = R.id.tv_bottom_feedback;
      TextView tvBottomFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomFeedback == null) {
        break missingId;
      }

      // The root cast happens only here, so a non-LinearLayout root that contains both ids fails
      // with ClassCastException, not the missing-view error.
      return new FragmentBottomFeedbackBinding((LinearLayout) rootView, llBottomFeedbackWrapper,
          tvBottomFeedback);
    }
    // Example: with the wrapper present but tv_bottom_feedback missing, the first check passes and
    // the second breaks with id set to R.id.tv_bottom_feedback, so the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
