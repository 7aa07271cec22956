/*
 * Binds the file-attachments list item layout to typed view references. The inflate overloads
 * build the tree from R.layout.file_attachments_list_item and pass its root to bind. bind resolves
 * six required children in order and either returns the holder or throws, naming the first absent
 * id. The root is not looked up; it is kept privately and returned by getRoot.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FileAttachmentsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAttachment;

  @NonNull
  public final ImageView ivAttachmentDelete;

  @NonNull
  public final ImageView ivAttachmentIcon;

  @NonNull
  public final ImageView ivAttachmentPreview;

  @NonNull
  public final TextView tvAttachmentDelete;

  @NonNull
  public final TextView tvAttachmentTitle;

  private FileAttachmentsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAttachment, @NonNull ImageView ivAttachmentDelete,
      @NonNull ImageView ivAttachmentIcon, @NonNull ImageView ivAttachmentPreview,
      @NonNull TextView tvAttachmentDelete, @NonNull TextView tvAttachmentTitle) {
    this.rootView = rootView;
    this.clAttachment = clAttachment;
    this.ivAttachmentDelete = ivAttachmentDelete;
    this.ivAttachmentIcon = ivAttachmentIcon;
    this.ivAttachmentPreview = ivAttachmentPreview;
    this.tvAttachmentDelete = tvAttachmentDelete;
    this.tvAttachmentTitle = tvAttachmentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileAttachmentsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileAttachmentsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so parent supplies only layout params; addView below
    // attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.file_attachments_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileAttachmentsListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported below.
    int id;
    // Any null lookup breaks out here with id unchanged. For example, if iv_attachment_icon is
    // missing, the first two lookups pass and the third fails. The message then names
    // iv_attachment_icon, and the last three lookups are never tried.
    missingId: {
      id = R.id.cl_attachment;
      // clAttachment is found by id under the root, unlike the root itself, which is taken by cast
      // when the binding is built.
      ConstraintLayout clAttachment = ViewBindings.findChildViewById(rootView, id);
      if (clAttachment == null) {
        break missingId;
      }

      id = R.id.iv_attachment_delete;
      ImageView ivAttachmentDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentDelete == null) {
        break missingId;
      }

      id = R.id.iv_attachment_icon;
      ImageView ivAttachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentIcon == null) {
        break missingId;
      }

      id = R.id.iv_attachment_preview;
      ImageView ivAttachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentPreview == null) {
        break missingId;
      }

      id = R.id.tv_attachment_delete;
      TextView tvAttachmentDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentDelete == null) {
        break missingId;
      }

      id = R.id.tv_attachment_title;
      TextView tvAttachmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other type raises
      // ClassCastException instead of the missing-view error.
      return new FileAttachmentsListItemBinding((ConstraintLayout) rootView, clAttachment,
          ivAttachmentDelete, ivAttachmentIcon, ivAttachmentPreview, tvAttachmentDelete,
          tvAttachmentTitle);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
