/*
 * Shows the conversations action bar that marks, declines or picks the important or trash folder,
 * and forwards each choice as an event on a communicator view model that other code reads through
 * getCommunicatorViewModel. The folder chosen in newInstance decides the first look: its icon is
 * animated in, and in trash mode the marked control is replaced by an empty-trash control. That
 * control opens a confirmation popup and dims the activity background. Confirming starts a delete
 * batch action on ConversationsViewModel, and the observed result fires the empty-trash event and
 * adds a feedback fragment.
 */
package com.evvito.bazar.view.conversations

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.conversations.ConversationsMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.viewCommunicators.conversations.ConversationsMarkAndExtrasCommunicatorViewModel
import com.evvito.bazar.viewModel.ConversationsViewModel

class ConversationsMarkAndExtrasFragment: Fragment(R.layout.fragment_conversations_mark_and_extras) {

    /**
     * Starts as ALL and is set only through newInstance. onViewCreated reads it to set the first
     * look, and the clicks update it so the next click knows which icon to slide back out.
     */
    private var enumType : ConversationsMenuEnum = ConversationsMenuEnum.ALL
    /**
     * Created with the fragment rather than taken from a provider, so this instance is the one
     * callers must get through getCommunicatorViewModel to receive its events.
     */
    private var conversationsMarkAndExtrasCommunicatorViewModel : ConversationsMarkAndExtrasCommunicatorViewModel = ConversationsMarkAndExtrasCommunicatorViewModel()

    private val genericViewAnimations : GenericViewAnimations = GenericViewAnimations()

    private lateinit var conversationsViewModel : ConversationsViewModel
    private lateinit var currentActivity : FragmentActivity

    companion object{

        @JvmStatic
        fun newInstance(enumType: ConversationsMenuEnum) = ConversationsMarkAndExtrasFragment().apply{
            this.enumType = enumType
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentActivity = requireActivity()

        // One instance both runs the delete batch action in the popup and delivers its result to
        // the observer below.
        conversationsViewModel = ConversationsViewModel(view.context)

        val imp_ic = view.findViewById<ImageView>(R.id.iv_conversations_mark_and_extras_important)
        val trash_ic = view.findViewById<ImageView>(R.id.iv_conversations_mark_and_extras_trash)

        //Initialize extra menu visual state (based on already selected type)
        if (enumType == ConversationsMenuEnum.IMPORTANT)
            // For example, a fragment made with IMPORTANT animates the important icon in at once,
            // so the bar shows the current folder before any tap.
            genericViewAnimations.animateImage(view.context, imp_ic, R.anim.slide_in_bottom_image_and_slide_out_top_image)

        if (enumType == ConversationsMenuEnum.TRASH){

            genericViewAnimations.animateImage(view.context, trash_ic, R.anim.slide_in_bottom_image_and_slide_out_top_image)

            val cl_marked = view.findViewById<ConstraintLayout>(R.id.cl_conversations_mark_and_extras_marked)
            val cl_empty_trash = view.findViewById<ConstraintLayout>(R.id.cl_conversations_mark_and_extras_empty_trash)

            // In trash mode the empty-trash control takes the marked control's place in the
            // layout.
            cl_marked.visibility = View.GONE
            cl_empty_trash.visibility = View.VISIBLE

            cl_empty_trash.setOnClickListener{
                showEmptyTrashConfirmation(view)
                // The popup is shown first, then the activity's cl_generic background fades to 45%
                // black; the popup's dismiss listener fades it back.
                val cl_generic = currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic)
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, cl_generic)
            }

            var contextAsLifecycleOwner = context as LifecycleOwner

            // The pair's first value is the success flag and the second is the message for
            // BottomFeedbackFragment. The feedback is added on success and on failure, and a null
            // message throws at the non-null assertion.
            conversationsViewModel.batchActionsConversationsResponseMutableData.observe(contextAsLifecycleOwner){
                //if batch action is finished with success, notify that the trash was emptied
                if (it.first)
                    conversationsMarkAndExtrasCommunicatorViewModel.triggerEmptyTrash()

                val fragmentManager = currentActivity.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                val fragmentToAdd = BottomFeedbackFragment.newInstance(it.second!!)
                fragmentTransaction.add(R.id.fcv_bottom_navigation, fragmentToAdd)
                fragmentTransaction.commit()
            }
        }

        //click listeners
        val cl_selected_decline = view.findViewById<ConstraintLayout>(R.id.cl_conversations_mark_and_extras_selected_decline)
        cl_selected_decline.setOnClickListener{
            conversationsMarkAndExtrasCommunicatorViewModel.reverseRefreshLayout()
        }

        val cl_marked = view.findViewById<ConstraintLayout>(R.id.cl_conversations_mark_and_extras_marked)
        cl_marked.setOnClickListener{
            conversationsMarkAndExtrasCommunicatorViewModel.refreshLayout()
        }

        val ll_imp = view.findViewById<LinearLayout>(R.id.ll_conversations_mark_and_extras_important)
        val ll_trash = view.findViewById<LinearLayout>(R.id.ll_conversations_mark_and_extras_trash)

        // For example, going from TRASH to important slides the important icon in and the trash
        // icon out, then stores IMPORTANT. From ALL, or when IMPORTANT is already set, only the
        // slide-in runs.
        ll_imp.setOnClickListener{
            conversationsMarkAndExtrasCommunicatorViewModel.selectExtraMenu(ConversationsMenuEnum.IMPORTANT)
            genericViewAnimations.animateImage(view.context, imp_ic, R.anim.slide_in_bottom_image_and_slide_out_top_image)
            if (enumType == ConversationsMenuEnum.TRASH)
                genericViewAnimations.animateImage(view.context, trash_ic, R.anim.slide_in_top_image_and_slide_out_bottom_image)
            enumType = ConversationsMenuEnum.IMPORTANT
        }

        // Mirrors the important handler: from IMPORTANT the important icon slides out, then TRASH
        // is stored.
        ll_trash.setOnClickListener{
            conversationsMarkAndExtrasCommunicatorViewModel.selectExtraMenu(ConversationsMenuEnum.TRASH)
            genericViewAnimations.animateImage(view.context, trash_ic, R.anim.slide_in_bottom_image_and_slide_out_top_image)
            if (enumType == ConversationsMenuEnum.IMPORTANT)
                genericViewAnimations.animateImage(view.context, imp_ic, R.anim.slide_in_top_image_and_slide_out_bottom_image)
            enumType = ConversationsMenuEnum.TRASH
        }
    }

    fun getCommunicatorViewModel() : ConversationsMarkAndExtrasCommunicatorViewModel{
        return conversationsMarkAndExtrasCommunicatorViewModel
    }

    /**
     * Builds a new popup on each call, so repeated taps each inflate a fresh confirmation window.
     */
    private fun showEmptyTrashConfirmation(view : View){
        val layoutInflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = layoutInflater.inflate(R.layout.popup_window_conversations_empty_trash, null)

        // Fills the screen, and the final true makes the window focusable.
        val popupWindow = PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        // Runs for both submit and decline, so the dimmed background is always restored when the
        // popup closes.
        popupWindow.setOnDismissListener{
            val cl_generic = currentActivity.findViewById<ConstraintLayout>(R.id.cl_generic)
            genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, cl_generic)
        }

        val b_decline = v.findViewById<Button>(R.id.b_empty_trash_decline)
        val b_submit = v.findViewById<Button>(R.id.b_empty_trash_submit)

        b_submit.setOnClickListener {
            // The popup closes without waiting for the result, which comes back through the
            // observer set up in onViewCreated, and only in trash mode.
            conversationsViewModel.batchActionsConversations(null, "delete", true)
            popupWindow.dismiss()
        }
        b_decline.setOnClickListener {
            popupWindow.dismiss()
        }
    }
}
