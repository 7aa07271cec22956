/*
 * Top bar fragment that shows a header text, colors it blue when it equals the promote string and
 * gray otherwise, and sends taps on its frame to the activity's back dispatcher. The header comes
 * from newInstance, survives recreation through the saved-instance bundle, and can later be
 * replaced by values posted to a communicator view model. That view model is scoped to the hosting
 * activity, so other code in the same activity can change this header.
 */
package com.evvito.bazar.view.topNavigation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationAdUpsertFragmentCommunicatorViewModel

class TopNavigationAdUpsertFragment : Fragment(R.layout.fragment_top_navigation_ad_upsert) {

    /**
     * Only set by newInstance or restored from the bundle; header text posted later through live
     * data never updates this field.
     */
    private var header: String = ""
    private val communicatorViewModel: TopNavigationAdUpsertFragmentCommunicatorViewModel by activityViewModels()
    private val genericViewAnimations = GenericViewAnimations()

    companion object {
        @JvmStatic
        fun newInstance(header: String): TopNavigationAdUpsertFragment {
            // Stored as a plain property rather than in arguments, so onSaveInstanceState is what
            // carries it across recreation.
            return TopNavigationAdUpsertFragment().apply { this.header = header }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) { // restore the header saved in onSaveInstanceState
            // If the bundle has no "header" key, getString returns null and the non-null assertion
            // throws.
            header = savedInstanceState.getString("header")!!
        }

        val isPromoteHeader = header == getString(R.string.promote_text)

        val containerActivity: FragmentActivity = requireActivity()
        val context: Context = requireContext()
        val headerTextView = view.findViewById<TextView>(R.id.tv_top_navigation_ad_upsert)
        headerTextView.text = header
        // Decided once from the initial header, so a later header posted through live data keeps
        // this color.
        val headerTypeColor = if (isPromoteHeader) R.color.blue_1 else R.color.gray_1 // text color depends on whether this is the promote header
        headerTextView.setTextColor(ContextCompat.getColor(context, headerTypeColor))

        view.findViewById<FrameLayout>(R.id.fl_top_navigation_ad_upsert).setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run before the
            // default back handling.
            containerActivity.onBackPressedDispatcher.onBackPressed()
        }

        // update the header text whenever the communicator view model posts a new one
        val setHeaderMutableLiveData = communicatorViewModel.setHeaderMutableLiveData
        // The observer is bound to the fragment's view lifecycle.
        setHeaderMutableLiveData.observe(viewLifecycleOwner) { newValue ->
            headerTextView.text = newValue
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("header", header)
    }
}
