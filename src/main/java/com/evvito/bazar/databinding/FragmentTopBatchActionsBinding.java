/*
 * Gives typed access to the fragment_top_batch_actions layout: a ConstraintLayout root holding
 * nine LinearLayouts. Both inflate methods end in bind. bind resolves the nine children by id in a
 * fixed order and builds the instance only when all are found. The root is exposed twice, through
 * getRoot and as clTopBatchActionsFragment. A missing child stops binding with a
 * NullPointerException naming that child's id, so every field of a built instance is non-null.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentTopBatchActionsBinding implements ViewBinding {
  /**
   * Outermost view and the same object as clTopBatchActionsFragment; both come from casting the
   * view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTopBatchActionsFragment;

  @NonNull
  public final LinearLayout llTopBatchActionsActiveBatchActions;

  @NonNull
  public final LinearLayout llTopBatchActionsArchivedBatchActivate;

  @NonNull
  public final LinearLayout llTopBatchActionsArchivedBatchDelete;

  @NonNull
  public final LinearLayout llTopBatchActionsBatchArchive;

  @NonNull
  public final LinearLayout llTopBatchActionsBatchRenew;

  @NonNull
  public final LinearLayout llTopBatchActionsConversations;

  @NonNull
  public final LinearLayout llTopBatchActionsConversationsBatchArchive;

  @NonNull
  public final LinearLayout llTopBatchActionsConversationsBatchImportant;

  @NonNull
  public final LinearLayout llTopBatchArchivedBatchActions;

  /**
   * Private, so instances come only from bind, which passes the root twice: once as rootView and
   * once as clTopBatchActionsFragment.
   */
  private FragmentTopBatchActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTopBatchActionsFragment,
      @NonNull LinearLayout llTopBatchActionsActiveBatchActions,
      @NonNull LinearLayout llTopBatchActionsArchivedBatchActivate,
      @NonNull LinearLayout llTopBatchActionsArchivedBatchDelete,
      @NonNull LinearLayout llTopBatchActionsBatchArchive,
      @NonNull LinearLayout llTopBatchActionsBatchRenew,
      @NonNull LinearLayout llTopBatchActionsConversations,
      @NonNull LinearLayout llTopBatchActionsConversationsBatchArchive,
      @NonNull LinearLayout llTopBatchActionsConversationsBatchImportant,
      @NonNull LinearLayout llTopBatchArchivedBatchActions) {
    this.rootView = rootView;
    this.clTopBatchActionsFragment = clTopBatchActionsFragment;
    this.llTopBatchActionsActiveBatchActions = llTopBatchActionsActiveBatchActions;
    this.llTopBatchActionsArchivedBatchActivate = llTopBatchActionsArchivedBatchActivate;
    this.llTopBatchActionsArchivedBatchDelete = llTopBatchActionsArchivedBatchDelete;
    this.llTopBatchActionsBatchArchive = llTopBatchActionsBatchArchive;
    this.llTopBatchActionsBatchRenew = llTopBatchActionsBatchRenew;
    this.llTopBatchActionsConversations = llTopBatchActionsConversations;
    this.llTopBatchActionsConversationsBatchArchive = llTopBatchActionsConversationsBatchArchive;
    this.llTopBatchActionsConversationsBatchImportant = llTopBatchActionsConversationsBatchImportant;
    this.llTopBatchArchivedBatchActions = llTopBatchArchivedBatchActions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopBatchActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout parameters; the caller is responsible for adding
    // getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopBatchActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Inflating with attach true would return
    // the parent instead of the layout root, and bind would then look up children of the wrong
    // view.
    View root = inflater.inflate(R.layout.fragment_top_batch_actions, parent, false);
    // A null parent together with attachToParent true ends in a NullPointerException on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopBatchActionsBinding bind(@NonNull View rootView) {
    // Tracks which id is being looked up, so after a break the error message names exactly the
    // child that was not found.
    int id;
    missingId: {
      // Casting first means a root that is not a ConstraintLayout fails with ClassCastException
      // before any child is searched.
      ConstraintLayout clTopBatchActionsFragment = (ConstraintLayout) rootView;

      // Each of the nine lookups follows this pattern, and their order decides which id is
      // reported when several are absent. If the third and ninth ids are both missing, the block
      // exits at the third and the message names ll_top_batch_actions_archived_batch_delete.
      id = R.id.ll_top_batch_actions_active_batch_actions;
      LinearLayout llTopBatchActionsActiveBatchActions = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsActiveBatchActions == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_archived_batch_activate;
      LinearLayout llTopBatchActionsArchivedBatchActivate = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsArchivedBatchActivate == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_archived_batch_delete;
      LinearLayout llTopBatchActionsArchivedBatchDelete = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsArchivedBatchDelete == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_batch_archive;
      LinearLayout llTopBatchActionsBatchArchive = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsBatchArchive == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_batch_renew;
      LinearLayout llTopBatchActionsBatchRenew = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsBatchRenew == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_conversations;
      LinearLayout llTopBatchActionsConversations = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsConversations == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_conversations_batch_archive;
      LinearLayout llTopBatchActionsConversationsBatchArchive = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsConversationsBatchArchive == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_actions_conversations_batch_important;
      LinearLayout llTopBatchActionsConversationsBatchImportant = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchActionsConversationsBatchImportant == null) {
        break missingId;
      }

      id = R.id.ll_top_batch_archived_batch_actions;
      LinearLayout llTopBatchArchivedBatchActions = ViewBindings.findChildViewById(rootView, id);
      if (llTopBatchArchivedBatchActions == null) {
        break missingId;
      }

      // Only reached when all nine lookups returned non-null views.
      return new FragmentTopBatchActionsBinding((ConstraintLayout) rootView,
          clTopBatchActionsFragment, llTopBatchActionsActiveBatchActions,
          llTopBatchActionsArchivedBatchActivate, llTopBatchActionsArchivedBatchDelete,
          llTopBatchActionsBatchArchive, llTopBatchActionsBatchRenew,
          llTopBatchActionsConversations, llTopBatchActionsConversationsBatchArchive,
          llTopBatchActionsConversationsBatchImportant, llTopBatchArchivedBatchActions);
    }
    // Runs only after a break out of the labelled block. getResourceName turns the stored int id
    // into a readable name, and the absence is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
