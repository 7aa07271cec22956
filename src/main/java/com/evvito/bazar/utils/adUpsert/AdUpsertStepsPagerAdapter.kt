/*
 * Supplies a fixed set of four pages to a ViewPager2 through FragmentStateAdapter, which creates
 * each page by position when it is needed. The first page is the submission form, and the promote,
 * limits and success pages follow it. Only the submission page gets the constructor's fragment
 * tags, ad id, ad type, existing ad parameters and internalTempType. The other three pages are
 * built without arguments.
 */
package com.evvito.bazar.utils.adUpsert

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.view.adUpsert.AdLimitsFragment
import com.evvito.bazar.view.adUpsert.AdPromoteFragment
import com.evvito.bazar.view.adUpsert.AdUpsertSubmissionFragment
import com.evvito.bazar.view.adUpsert.AdUpsertSuccessFragment

class AdUpsertStepsPagerAdapter(
  fa: FragmentActivity,
  private val adUpsertCategoriesFragmentTag: String,
  private val locationFragmentTag: String,
  private val adUpsertImageSourceSelectionFragmentTag: String,
  private val adUpsertImageSettingsFragmentTag: String,
  private val filterOptionsFragmentTag: String,
  private val adUpsertExactLocationFragmentTag: String,
  private val adId: Int? = null,
  private val adType: String? = null,
  private val existingAdParameters: HashMap<String, SealedAdValueData<*>>? = null,
  private val internalTempType: String
) : FragmentStateAdapter(fa) {

    /**
     * The count is fixed at four, which matches the branches for positions 0 to 3 in
     * createFragment.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        // Any position outside 0 to 3 falls to the else branch, which builds the same submission
        // page as position 0.
        return when (position) {
            // adId, adType and existingAdParameters are passed on unchanged and stay null when the
            // caller leaves them at their defaults.
            0 -> AdUpsertSubmissionFragment.newInstance(
                adUpsertCategoriesFragmentTag = adUpsertCategoriesFragmentTag,
                locationFragmentTag = locationFragmentTag,
                adUpsertImageSourceSelectionFragmentTag = adUpsertImageSourceSelectionFragmentTag,
                adUpsertImageSettingsFragmentTag = adUpsertImageSettingsFragmentTag,
                filterOptionsFragmentTag = filterOptionsFragmentTag,
                adUpsertExactLocationFragmentTag = adUpsertExactLocationFragmentTag,
                adId = adId,
                adType = adType,
                existingAdParameters = existingAdParameters,
                internalTempType = internalTempType
            )
            1 -> AdPromoteFragment.newInstance()
            2 -> AdLimitsFragment.newInstance()
            3 -> AdUpsertSuccessFragment.newInstance()
            else -> AdUpsertSubmissionFragment.newInstance(
                adUpsertCategoriesFragmentTag = adUpsertCategoriesFragmentTag,
                locationFragmentTag = locationFragmentTag,
                adUpsertImageSourceSelectionFragmentTag = adUpsertImageSourceSelectionFragmentTag,
                adUpsertImageSettingsFragmentTag = adUpsertImageSettingsFragmentTag,
                filterOptionsFragmentTag = filterOptionsFragmentTag,
                adUpsertExactLocationFragmentTag = adUpsertExactLocationFragmentTag,
                adId = adId,
                adType = adType,
                existingAdParameters = existingAdParameters,
                internalTempType = internalTempType
            )
        }
    }
}
