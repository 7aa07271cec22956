/*
 * Gives typed access to the views of the fragment_filter_options layout, whose root is a
 * LinearLayout holding a list of options, several frames and text views. Callers get an instance
 * in one of two ways: through an inflate overload, which always ends in bind, or by calling bind
 * on a tree that is already inflated. bind resolves every required child before it constructs
 * anything. A returned binding therefore never holds a null view, and its final fields stay fixed
 * for its lifetime.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentFilterOptionsBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout, and returned by getRoot so callers can add it
   * to a hierarchy.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flFilterOptionsBackButton;

  @NonNull
  public final LinearLayout llFilterOptionsButtonsWrapper;

  @NonNull
  public final LinearLayout llFilterOptionsTransparentBackground;

  @NonNull
  public final RecyclerView rvFilterOptions;

  @NonNull
  public final TextView tvFilterOptionsCancel;

  @NonNull
  public final TextView tvFilterOptionsExecute;

  @NonNull
  public final TextView tvFilterOptionsName;

  @NonNull
  public final TextView tvFilterOptionsOk;

  /**
   * Private, so bind is the only way to build an instance; that is what keeps every field
   * non-null.
   */
  private FragmentFilterOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flFilterOptionsBackButton,
      @NonNull LinearLayout llFilterOptionsButtonsWrapper,
      @NonNull LinearLayout llFilterOptionsTransparentBackground,
      @NonNull RecyclerView rvFilterOptions, @NonNull TextView tvFilterOptionsCancel,
      @NonNull TextView tvFilterOptionsExecute, @NonNull TextView tvFilterOptionsName,
      @NonNull TextView tvFilterOptionsOk) {
    this.rootView = rootView;
    this.flFilterOptionsBackButton = flFilterOptionsBackButton;
    this.llFilterOptionsButtonsWrapper = llFilterOptionsButtonsWrapper;
    this.llFilterOptionsTransparentBackground = llFilterOptionsTransparentBackground;
    this.rvFilterOptions = rvFilterOptions;
    this.tvFilterOptionsCancel = tvFilterOptionsCancel;
    this.tvFilterOptionsExecute = tvFilterOptionsExecute;
    this.tvFilterOptionsName = tvFilterOptionsName;
    this.tvFilterOptionsOk = tvFilterOptionsOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilterOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes get no layout params from a container;
    // callers that need them use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilterOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned view is the layout's own root
    // rather than parent, which bind needs; passing parent still lets the inflater build layout
    // params matching that parent.
    View root = inflater.inflate(R.layout.fragment_filter_options, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent, since addView
      // is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilterOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, and the checks run in a fixed order; e.g. with
    // both rv_filter_options and tv_filter_options_ok absent, the block exits at the fourth lookup
    // and the message names rv_filter_options.
    missingId: {
      id = R.id.fl_filter_options_back_button;
      // findChildViewById searches the children of rootView, not rootView itself, and its result
      // takes the declared type, so a view of another class under this id throws
      // ClassCastException instead of the message below.
      FrameLayout flFilterOptionsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (flFilterOptionsBackButton == null) {
        break missingId;
      }

      id = R.id.ll_filter_options_buttons_wrapper;
      LinearLayout llFilterOptionsButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llFilterOptionsButtonsWrapper == null) {
        break missingId;
      }

      id = R.id.ll_filter_options_transparent_background;
      LinearLayout llFilterOptionsTransparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (llFilterOptionsTransparentBackground == null) {
        break missingId;
      }

      id = R.id.rv_filter_options;
      RecyclerView rvFilterOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterOptions == null) {
        break missingId;
      }

      id = R.id.tv_filter_options_cancel;
      TextView tvFilterOptionsCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterOptionsCancel == null) {
        break missingId;
      }

      id = R.id.tv_filter_options_execute;
      TextView tvFilterOptionsExecute = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterOptionsExecute == null) {
        break missingId;
      }

      id = R.id.tv_filter_options_name;
      TextView tvFilterOptionsName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterOptionsName == null) {
        break missingId;
      }

      id = R.id.tv_filter_options_ok;
      TextView tvFilterOptionsOk = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterOptionsOk == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast fails with ClassCastException if
      // the inflated root is not a LinearLayout.
      return new FragmentFilterOptionsBinding((LinearLayout) rootView, flFilterOptionsBackButton,
          llFilterOptionsButtonsWrapper, llFilterOptionsTransparentBackground, rvFilterOptions,
          tvFilterOptionsCancel, tvFilterOptionsExecute, tvFilterOptionsName, tvFilterOptionsOk);
    }
    // Runs only after a break, so id holds the failing lookup; getResourceName turns it into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
