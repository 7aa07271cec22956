/*
 * Binds the activity_contacts layout, a ConstraintLayout root containing four EditText fields,
 * three LinearLayouts, a NestedScrollView, a RecyclerView and three TextViews. inflate creates the
 * view tree without attaching it, adds it to the parent when attachToParent is true, then calls
 * bind. bind finds the twelve child views by id in alphabetical order of their ids; the first one
 * missing stops the search and its resource name is put into a NullPointerException, so a partial
 * binding is never returned. The root field holds the view passed to bind, cast to
 * ConstraintLayout.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

/**
 * All fields are final and set once by the private constructor, which only bind calls.
 */
public final class ActivityContactsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etContactsEmail;

  @NonNull
  public final EditText etContactsMessage;

  @NonNull
  public final EditText etContactsName;

  @NonNull
  public final EditText etContactsPhone;

  @NonNull
  public final LinearLayout llContactsAttachments;

  @NonNull
  public final LinearLayout llContactsInfoWrapper;

  @NonNull
  public final LinearLayout llContactsSuccessWrapper;

  @NonNull
  public final NestedScrollView nsvContacts;

  @NonNull
  public final RecyclerView rvContactsAttachments;

  @NonNull
  public final TextView tvContactsMessageSuccess;

  @NonNull
  public final TextView tvContactsSendButton;

  @NonNull
  public final TextView tvContactsTypes;

  /**
   * Parameter order must match the argument order in bind; several parameters share a type, so a
   * swap would still compile.
   */
  private ActivityContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etContactsEmail, @NonNull EditText etContactsMessage,
      @NonNull EditText etContactsName, @NonNull EditText etContactsPhone,
      @NonNull LinearLayout llContactsAttachments, @NonNull LinearLayout llContactsInfoWrapper,
      @NonNull LinearLayout llContactsSuccessWrapper, @NonNull NestedScrollView nsvContacts,
      @NonNull RecyclerView rvContactsAttachments, @NonNull TextView tvContactsMessageSuccess,
      @NonNull TextView tvContactsSendButton, @NonNull TextView tvContactsTypes) {
    this.rootView = rootView;
    this.etContactsEmail = etContactsEmail;
    this.etContactsMessage = etContactsMessage;
    this.etContactsName = etContactsName;
    this.etContactsPhone = etContactsPhone;
    this.llContactsAttachments = llContactsAttachments;
    this.llContactsInfoWrapper = llContactsInfoWrapper;
    this.llContactsSuccessWrapper = llContactsSuccessWrapper;
    this.nsvContacts = nsvContacts;
    this.rvContactsAttachments = rvContactsAttachments;
    this.tvContactsMessageSuccess = tvContactsMessageSuccess;
    this.tvContactsSendButton = tvContactsSendButton;
    this.tvContactsTypes = tvContactsTypes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand that inflates with no parent and no attaching, so the root's layout parameters are
   * not resolved against any parent.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root, which bind requires; the optional
    // addView below then attaches it.
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    // The label marks where a failed lookup jumps: out of this block to the error code, skipping
    // the constructor call.
    missingId: {
      id = R.id.et_contacts_email;
      EditText etContactsEmail = ViewBindings.findChildViewById(rootView, id);
      if (etContactsEmail == null) {
        break missingId;
      }

      id = R.id.et_contacts_message;
      EditText etContactsMessage = ViewBindings.findChildViewById(rootView, id);
      if (etContactsMessage == null) {
        break missingId;
      }

      id = R.id.et_contacts_name;
      EditText etContactsName = ViewBindings.findChildViewById(rootView, id);
      if (etContactsName == null) {
        break missingId;
      }

      id = R.id.et_contacts_phone;
      EditText etContactsPhone = ViewBindings.findChildViewById(rootView, id);
      if (etContactsPhone == null) {
        break missingId;
      }

      id = R.id.ll_contacts_attachments;
      LinearLayout llContactsAttachments = ViewBindings.findChildViewById(rootView, id);
      if (llContactsAttachments == null) {
        break missingId;
      }

      id = R.id.ll_contacts_info_wrapper;
      LinearLayout llContactsInfoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llContactsInfoWrapper == null) {
        break missingId;
      }

      id = R.id.ll_contacts_success_wrapper;
      LinearLayout llContactsSuccessWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llContactsSuccessWrapper == null) {
        break missingId;
      }

      id = R.id.nsv_contacts;
      // findChildViewById returns the type the variable asks for, so a view with this id of
      // another class would throw ClassCastException here rather than give null.
      NestedScrollView nsvContacts = ViewBindings.findChildViewById(rootView, id);
      if (nsvContacts == null) {
        break missingId;
      }

      id = R.id.rv_contacts_attachments;
      RecyclerView rvContactsAttachments = ViewBindings.findChildViewById(rootView, id);
      if (rvContactsAttachments == null) {
        break missingId;
      }

      id = R.id.tv_contacts_message_success;
      TextView tvContactsMessageSuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsMessageSuccess == null) {
        break missingId;
      }

      id = R.id.tv_contacts_send_button;
      TextView tvContactsSendButton = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsSendButton == null) {
        break missingId;
      }

      id = R.id.tv_contacts_types;
      TextView tvContactsTypes = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsTypes == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed.
      return new ActivityContactsBinding((ConstraintLayout) rootView, etContactsEmail,
          etContactsMessage, etContactsName, etContactsPhone, llContactsAttachments,
          llContactsInfoWrapper, llContactsSuccessWrapper, nsvContacts, rvContactsAttachments,
          tvContactsMessageSuccess, tvContactsSendButton, tvContactsTypes);
    }
    // For example, if et_contacts_phone is absent, the first three lookups succeed, id holds
    // R.id.et_contacts_phone, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
