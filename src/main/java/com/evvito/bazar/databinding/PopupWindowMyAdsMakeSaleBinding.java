/*
 * Binds the popup layout for marking an ad as sold: a LinearLayout root with two Buttons and three
 * BazaarSwitchCompatCheckboxView options for yes, no and somewhere else. Both inflate overloads
 * end in bind, which also accepts a view inflated elsewhere. bind finds all five children in a
 * fixed order before the private constructor runs, so a binding either has every reference set or
 * is not created, and the exception names the first view missing. How the three options relate to
 * each other is left to the code that uses these fields.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView;

/**
 * A view Binding object can inflate XML layout resources and provide type-safe references
 * to the views within them.
 */
public final class PopupWindowMyAdsMakeSaleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bNoSkip;

  @NonNull
  public final Button bSale;

  /**
   * A project view type, not a framework widget; the same applies to the other two options.
   */
  @NonNull
  public final BazaarSwitchCompatCheckboxView bsccvMakeSaleNo;

  @NonNull
  public final BazaarSwitchCompatCheckboxView bsccvMakeSaleSomewhereElse;

  @NonNull
  public final BazaarSwitchCompatCheckboxView bsccvMakeSaleYes;

  /**
   * Private, so every field arrives through bind with its null check already done.
   */
  private PopupWindowMyAdsMakeSaleBinding(@NonNull LinearLayout rootView, @NonNull Button bNoSkip,
      @NonNull Button bSale, @NonNull BazaarSwitchCompatCheckboxView bsccvMakeSaleNo,
      @NonNull BazaarSwitchCompatCheckboxView bsccvMakeSaleSomewhereElse,
      @NonNull BazaarSwitchCompatCheckboxView bsccvMakeSaleYes) {
    this.rootView = rootView;
    this.bNoSkip = bNoSkip;
    this.bSale = bSale;
    this.bsccvMakeSaleNo = bsccvMakeSaleNo;
    this.bsccvMakeSaleSomewhereElse = bsccvMakeSaleSomewhereElse;
    this.bsccvMakeSaleYes = bsccvMakeSaleYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowMyAdsMakeSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowMyAdsMakeSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching is done below by addView. With
    // attachToParent true, parent must be non-null, or a NullPointerException is thrown.
    View root = inflater.inflate(R.layout.popup_window_my_ads_make_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowMyAdsMakeSaleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.b_no_skip;
      Button bNoSkip = ViewBindings.findChildViewById(rootView, id);
      if (bNoSkip == null) {
        break missingId;
      }

      id = R.id.b_sale;
      Button bSale = ViewBindings.findChildViewById(rootView, id);
      if (bSale == null) {
        break missingId;
      }

      id = R.id.bsccv_make_sale_no;
      // findChildViewById is generic, so the result is cast to the declared type; a view with this
      // id of another class would throw a ClassCastException here rather than break out.
      BazaarSwitchCompatCheckboxView bsccvMakeSaleNo = ViewBindings.findChildViewById(rootView, id);
      if (bsccvMakeSaleNo == null) {
        break missingId;
      }

      id = R.id.bsccv_make_sale_somewhere_else;
      BazaarSwitchCompatCheckboxView bsccvMakeSaleSomewhereElse = ViewBindings.findChildViewById(rootView, id);
      if (bsccvMakeSaleSomewhereElse == null) {
        break missingId;
      }

      id = R.id.bsccv_make_sale_yes;
      BazaarSwitchCompatCheckboxView bsccvMakeSaleYes = ViewBindings.findChildViewById(rootView, id);
      if (bsccvMakeSaleYes == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or this cast throws a ClassCastException.
      return new PopupWindowMyAdsMakeSaleBinding((LinearLayout) rootView, bNoSkip, bSale,
          bsccvMakeSaleNo, bsccvMakeSaleSomewhereElse, bsccvMakeSaleYes);
    }
    // Reached only through a break; the failing id, here one of the five, becomes its resource
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
