/*
 * Side panel that collects filters for the user's ads list and sends them to the activity-scoped
 * MyAdsCommunicatorViewModel when results are requested. newInstance fills the fields directly,
 * and onViewCreated wires the close, backdrop, clear and results controls. The chosen category is
 * kept in local variables that the categories communicator feeds. The three premium flags are
 * fields that the callback classes in this package flip, and an observer on the current user with
 * PremiumStateHandler is attached last. Every way out slides the side navigation away, but only a
 * tap on the backdrop also removes the fragment.
 */
package com.evvito.bazar.view.myAds

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.viewCommunicators.myAds.MyAdsCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.myAds.MyAdsFiltersCategoriesCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

class MyAdsFiltersFragment : Fragment(R.layout.fragment_my_ads_filters) {

    /**
     * Filled by newInstance. Clear resets it to 1 and sends it to the categories communicator.
     */
    private var categoryId: Int? = null
    private var categoryKey: String? = null
    /**
     * Starting search text. It is copied into the text box when the view is created, and clear
     * sets it to null.
     */
    private var search: String? = null
    private val myAdsFiltersCategoriesCommunicatorViewModel: MyAdsFiltersCategoriesCommunicatorViewModel by activityViewModels()
    private val myAdsCommunicatorViewModel: MyAdsCommunicatorViewModel by activityViewModels()
    /**
     * Passed to triggerDisplay when results are applied.
     */
    var enumType: AdDataStatusEnum = AdDataStatusEnum.ACTIVE
    /**
     * Sent with chosenFilters on every results click. The On/Off callback classes set these flags.
     */
    var promotedPremiumFilter: Boolean = false
    var bookmarksPremiumFilter: Boolean = false
    var messagesPremiumFilter: Boolean = false
    var searchInDescription = false
    var myAdsFiltersCategoriesFragmentTag = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        val viewFrgm = requireView()
        val thisFragment = this
        val genericViewFunctionalities = GenericViewFunctionalities()
        val genericViewAnimations = GenericViewAnimations()

        // Close button: hides the keyboard, slides the side navigation out, then fades the
        // background. The fragment stays attached.
        view.findViewById<FrameLayout>(R.id.fl_user_ads_filters_close_fragment).setOnClickListener {

            genericViewFunctionalities.hideKeyboard(activity, viewFrgm)

            val fcv_side_navigation = activity.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)

            genericViewAnimations.animateSideNavigation(false, fcv_side_navigation) {
                val cl_generic = activity.findViewById<ConstraintLayout>(R.id.cl_generic)
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, cl_generic)
            }
        }

        view.findViewById<LinearLayout>(R.id.ll_user_ads_filters_transparent_background).setOnClickListener {

            genericViewFunctionalities.hideKeyboard(activity, viewFrgm)

            val fcv_side_navigation = activity.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)

            genericViewAnimations.animateSideNavigation(false, fcv_side_navigation) {
                val cl_generic = activity.findViewById<ConstraintLayout>(R.id.cl_generic)
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, cl_generic)

                // Unlike the close button, the backdrop removes this fragment, but only after the
                // slide-out animation's callback runs.
                activity.supportFragmentManager.beginTransaction()
                    .remove(thisFragment)
                    .commit()
            }
        }

        // Category sent with the results. It starts null, not from categoryId, and changes only
        // through the category observer or clear.
        var filterCategoryId: Int? = null
        var filterCategoryKey: String? = null

        val tv_user_ads_chosen_category_key = view.findViewById<TextView>(R.id.tv_user_ads_chosen_category_key)

        val et_user_ads_filters_search_by_text = view.findViewById<EditText>(R.id.et_user_ads_filters_search_by_text).apply {
            // A non-null event (a hardware key) or the Done action applies the filters by clicking
            // the results button. Returning false keeps the editor's default handling.
            setOnEditorActionListener { _, actionId, event ->
                if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
                    view.findViewById<TextView>(R.id.tv_user_ads_filters_results).performClick()
                }
                false
            }
        }
        search?.let {
            et_user_ads_filters_search_by_text.setText(it)
        }

        val bccSwitch_user_ads_filters_all_ads = BazaarSwitchCompatCheckboxView(view.context)
        val bccSwitch_user_ads_filters_description = BazaarSwitchCompatCheckboxView(view.context)

        // Clear resets the category to id 1 with no key and empties the search. It checks all-ads,
        // unchecks description, shows the all-categories label and tells the categories
        // communicator.
        view.findViewById<RelativeLayout>(R.id.rl_user_ads_clear_filters).setOnClickListener {
            filterCategoryId = 1
            categoryId = 1

            categoryKey = null
            filterCategoryKey = null

            search = null
            et_user_ads_filters_search_by_text.setText(null)

            bccSwitch_user_ads_filters_all_ads.check {}
            bccSwitch_user_ads_filters_description.uncheck {}

            tv_user_ads_chosen_category_key.text = getString(R.string.my_ads_filters_category_all_text)

            myAdsFiltersCategoriesCommunicatorViewModel.categoryFilter(categoryId, categoryKey)
        }

        // Receives (id, key) pairs. The id is always stored, but the label changes only for a
        // non-null key, so a null key keeps the previous text.
        myAdsFiltersCategoriesCommunicatorViewModel.mutableFiltersCategory.observe(this.context as LifecycleOwner) {
            filterCategoryId = it.first
            filterCategoryKey = it.second
            filterCategoryKey?.let { key ->
                tv_user_ads_chosen_category_key.text = key
            }
        }

        // Results: hides the keyboard, asks for the enumType list to be shown, sends the filters,
        // then slides the panel out without removing it.
        view.findViewById<TextView>(R.id.tv_user_ads_filters_results).setOnClickListener {

            genericViewFunctionalities.hideKeyboard(activity, viewFrgm)

            myAdsCommunicatorViewModel.triggerDisplay(enumType, true)
            // The search text is sent trimmed, or null when empty. A text of "  " is not empty, so
            // it is sent as "".
            myAdsCommunicatorViewModel.chosenFilters(
                filterCategoryId,
                filterCategoryKey,

                if (!et_user_ads_filters_search_by_text.text.isNullOrEmpty()) et_user_ads_filters_search_by_text.text.toString().trim() else null,

                promotedPremiumFilter,
                messagesPremiumFilter,
                bookmarksPremiumFilter,
                searchInDescription
            )

            val fcv_side_navigation = activity.findViewById<FragmentContainerView>(R.id.fcv_side_navigation)

            genericViewAnimations.animateSideNavigation(false, fcv_side_navigation) {
                val cl_generic = activity.findViewById<ConstraintLayout>(R.id.cl_generic)
                genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, cl_generic)
            }
        }

        // Requests the current user and observes the response through PremiumStateHandler. It is
        // given two new Ref.ObjectRef boxes whose element starts null.
        val userViewModel = UserViewModel(activity)
        userViewModel.currentUser()
        userViewModel.currentUserResponseMutableSerializable.observe(view.context as LifecycleOwner, FunctionObserver(PremiumStateHandler(view, this, Ref.ObjectRef(), activity, Ref.ObjectRef())))
    }

    companion object {

        /**
         * Copies each argument into its field before the view exists. onViewCreated then reads
         * search, enumType and the premium flags.
         */
        @JvmStatic
        fun newInstance(
            categoryId: Int? = null,
            categoryKey: String? = null,
            enumType: AdDataStatusEnum,
            search: String? = null,
            promoted: Boolean,
            messages: Boolean,
            bookmarks: Boolean,
            searchInDescription: Boolean,
            myAdsFiltersCategoriesFragmentTag: String
        ) =
            MyAdsFiltersFragment().apply {
                this.categoryId = categoryId
                this.categoryKey = categoryKey
                this.enumType = enumType
                this.search = search
                this.promotedPremiumFilter = promoted
                this.messagesPremiumFilter = messages
                this.bookmarksPremiumFilter = bookmarks
                this.searchInDescription = searchInDescription
                this.myAdsFiltersCategoriesFragmentTag = myAdsFiltersCategoriesFragmentTag
            }
    }
}
