/*
 * Shows the My Ads top bar with a header, a back button that goes through the activity's
 * back-press dispatcher, and a search button. The search button opens a MyAdsInfoFragment for the
 * current ad status over the activity's bottom navigation container. Header, status and the
 * overlay fragment's tag are set by newInstance, saved in onSaveInstanceState and read back in
 * onViewCreated after recreation.
 */
package com.evvito.bazar.view.topNavigation

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.AdDataStatusEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.myAds.MyAdsInfoFragment

class TopNavigationMyAdsFragment :

    Fragment(R.layout.fragment_top_navigation_my_ads) {

    /**
     * Nullable, so a missing saved value leaves the header view empty rather than failing.
     */
    private var header: String? = null

    /**
     * Stays ACTIVE when neither newInstance nor a saved state supplies a status.
     */
    private var enumType: AdDataStatusEnum = AdDataStatusEnum.ACTIVE

    private var myAdsInfoFragmentTag: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            header = savedInstanceState.getString("header")
            // Stored by enum name; valueOf throws if the saved string matches no AdDataStatusEnum
            // constant, and a missing key keeps the current value.
            savedInstanceState.getString("enumType")?.let { enumType = AdDataStatusEnum.valueOf(it) }
            // Falls back to an empty tag when the key is absent.
            myAdsInfoFragmentTag = savedInstanceState.getString("myAdsInfoFragmentTag", "")
        }

        val genericViewAnimations = GenericViewAnimations()

        val tvTopNavigationUserAdsHeader =
            view.findViewById<TextView>(R.id.tv_top_navigation_user_ads_header)
        tvTopNavigationUserAdsHeader.text = header
        tvTopNavigationUserAdsHeader.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.gray_1
            )
        )

        val flTopNavigationUserAds =
            view.findViewById<FrameLayout>(R.id.fl_top_navigation_user_ads)

        flTopNavigationUserAds.setOnClickListener {

            // Routed through the dispatcher so any registered back callbacks run before the
            // activity's default handling.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        val flTopNavigationUserAdsSearchButton =
            view.findViewById<FrameLayout>(R.id.fl_top_navigation_user_ads_search_button)
        flTopNavigationUserAdsSearchButton.setOnClickListener {

            // Shows the info fragment as a full-size overlay sliding in from the bottom
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, MyAdsInfoFragment.newInstance(enumType), myAdsInfoFragmentTag)
                .commit()

            // Looked up on the activity, since the container belongs to the activity layout rather
            // than to this fragment's view.
            val fcvNavigationNavigationContainer =
                requireActivity().findViewById<FragmentContainerView>(R.id.fcv_bottom_navigation)

            fcvNavigationNavigationContainer.animation =
                AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_to_top)

            fcvNavigationNavigationContainer.visibility = View.VISIBLE

            // The fresh params hold only the two MATCH_PARENT sizes, so any constraints or margins
            // the container had before are replaced.
            val fcvNavigationFragmentContainerViewHeight = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            fcvNavigationNavigationContainer.layoutParams =
                fcvNavigationFragmentContainerViewHeight

            // Hands the translucent black color and the activity's cl_generic layout to
            // GenericViewAnimations for the background change behind the overlay.
            val genericLayer: ConstraintLayout = requireActivity().findViewById(R.id.cl_generic)

            genericViewAnimations.triggerBackgroundAnimation(
                R.color.transparent_45_pct_black,
                genericLayer
            )


        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("header", header)
        // Saved by name so the value can be rebuilt with valueOf on restore.
        outState.putString("enumType", enumType.name)
        outState.putString("myAdsInfoFragmentTag", myAdsInfoFragmentTag)
    }

    companion object {
        @JvmStatic
        fun newInstance(header: String, enumType: AdDataStatusEnum, myAdsInfoFragmentTag: String) =
            TopNavigationMyAdsFragment().apply {
                // Set on the instance rather than in fragment arguments, so these values outlast
                // recreation only through onSaveInstanceState.
                this.header = header
                this.enumType = enumType
                this.myAdsInfoFragmentTag = myAdsInfoFragmentTag
            }
    }
}
