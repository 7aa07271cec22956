/*
 * Binds the discard popup layout: a LinearLayout root with confirm and decline Buttons and a
 * TextView for the message. The two inflate overloads inflate the layout and then delegate to
 * bind, which can also wrap a view inflated by other code. bind looks up the three children in
 * order and returns a fully set binding or throws, naming the first one missing, so the public
 * fields can be read without null checks.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

/**
 * A view Binding object can inflate XML layout resources and provide type-safe references
 * to the views within them.
 */
public final class PopupWindowDiscardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bDiscardConfirm;

  @NonNull
  public final Button bDiscardDecline;

  @NonNull
  public final TextView tvDiscardText;

  /**
   * Called only from bind once all three views are found.
   */
  private PopupWindowDiscardBinding(@NonNull LinearLayout rootView,
      @NonNull Button bDiscardConfirm, @NonNull Button bDiscardDecline,
      @NonNull TextView tvDiscardText) {
    this.rootView = rootView;
    this.bDiscardConfirm = bDiscardConfirm;
    this.bDiscardDecline = bDiscardDecline;
    this.tvDiscardText = tvDiscardText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowDiscardBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowDiscardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent here lets the inflater build layout params for the root without attaching
    // it; attaching is done by hand below. A null parent with attachToParent true throws a
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.popup_window_discard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowDiscardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_discard_confirm;
      // Order is confirm, decline, then text; with the text view and decline button both absent,
      // the exception names b_discard_decline.
      Button bDiscardConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bDiscardConfirm == null) {
        break missingId;
      }

      id = R.id.b_discard_decline;
      Button bDiscardDecline = ViewBindings.findChildViewById(rootView, id);
      if (bDiscardDecline == null) {
        break missingId;
      }

      id = R.id.tv_discard_text;
      TextView tvDiscardText = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscardText == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast with a ClassCastException.
      return new PopupWindowDiscardBinding((LinearLayout) rootView, bDiscardConfirm,
          bDiscardDecline, tvDiscardText);
    }
    // Turns the id that failed into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
