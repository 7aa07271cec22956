/*
 * Receives a pair holding either a user or a message, and wires up the switches and categories row
 * on the ads-filter screen to match. If there is no user, the message (when present) is shown as a
 * bottom feedback panel. If the user is not premium, each filter switch gets an observer built
 * from the view, activity and fragment, and the categories row shows a must-be-premium notice. If
 * the user is premium, the categories row opens the categories fragment, switches are pre-checked
 * from the fragment's saved flags, and toggle listeners are attached. Those listeners link the
 * all-ads switch to the promo, conversations and bookmarked switches.
 */
package com.evvito.bazar.view.myAds

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.evvito.bazar.R
import com.evvito.bazar.entity.CurrentUserSerializable
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.view.BottomFeedbackFragment
import kotlin.jvm.internal.Ref

/**
 * Implements a function type, so an instance can be passed straight to anything expecting a (user,
 * message) callback. The two ObjectRef holders are filled only on the premium path, and the
 * listeners created there read them.
 */
internal class PremiumStateHandler(
    private val  view: View,
    private val fragment: MyAdsFiltersFragment,
    private val bsccvSearchInDescription: Ref.ObjectRef<BazaarSwitchCompatCheckboxView>,
    private val currentActivity: FragmentActivity,
    private val bsccvAllAds: Ref.ObjectRef<BazaarSwitchCompatCheckboxView>
) : (Pair<CurrentUserSerializable?, String?>) -> Unit {
    /**
     * A non-null user always takes precedence, so the message is ignored. When both values are
     * null, nothing happens.
     */
    override fun invoke(pair: Pair<CurrentUserSerializable?, String?>) {
        if (pair.first != null) {
            if (!pair.first!!.isPremium) {
                // Every observer in this method casts fragment.context to LifecycleOwner, so the
                // fragment must be attached to a context that implements it; otherwise the cast
                // throws ClassCastException.
                view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_search_in_description).communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(SearchInDescriptionPremiumListener(view, currentActivity, fragment)))

                view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_all_ads).communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(AllAdsFilterListener(view, currentActivity, fragment)))

                view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_promo_ads).communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(PromoAdsFilterListener(view, currentActivity, fragment)))

                view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_conversations_ads).communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(ConversationsAdsFilterListener(view, currentActivity, fragment)))

                view.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_ads_filter_bookmarked_ads).communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(BookmarkedAdsFilterListener(view, currentActivity, fragment)))

                // Uses add rather than replace, so each tap stacks another feedback fragment in
                // the bottom container.
                view.findViewById<LinearLayout>(R.id.ll_user_ads_filters_all_ads_categories).setOnClickListener {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(fragment.getString(R.string.my_ads_filters_must_be_premium))).commit()
                }
            } else {

                // Opens the categories screen in the side container under the fragment's tag,
                // passing the fragment's enumType through.
                view.findViewById<LinearLayout>(R.id.ll_user_ads_filters_all_ads_categories).setOnClickListener {
                    currentActivity.supportFragmentManager.beginTransaction()
                        .add(
                            R.id.fcv_side_navigation,
                            MyAdsFiltersCategoriesFragment.newInstance(fragment.enumType),
                            fragment.myAdsFiltersCategoriesFragmentTag
                        )
                        .commit()
                }

                // These lookups go through the activity rather than view, so the ids must be in
                // the activity's hierarchy. Otherwise findViewById returns null and the !! calls
                // below throw.
                bsccvSearchInDescription.element = currentActivity.findViewById(R.id.bsccv_ads_filter_search_in_description)
                bsccvAllAds.element = currentActivity.findViewById(R.id.bsccv_ads_filter_all_ads)
                val bsccvPromoAds: BazaarSwitchCompatCheckboxView =
                    currentActivity.findViewById(R.id.bsccv_ads_filter_promo_ads)
                val bsccvConversationsAds: BazaarSwitchCompatCheckboxView =
                    currentActivity.findViewById(R.id.bsccv_ads_filter_conversations_ads)
                val bsccvBookmarkedAds: BazaarSwitchCompatCheckboxView =
                    currentActivity.findViewById(R.id.bsccv_ads_filter_bookmarked_ads)

                // Restores saved state: a switch is checked only when its fragment flag is true,
                // and each check gets an action object bound to the fragment.
                if (fragment.promotedPremiumFilter)
                    bsccvPromoAds.check(PromotedPremiumFilterOn(fragment))

                if (fragment.messagesPremiumFilter)
                    bsccvConversationsAds.check(MessagesPremiumFilterOn(fragment))

                if (fragment.bookmarksPremiumFilter)
                    bsccvBookmarkedAds.check(SetBookmarksPremiumFilterTrue(fragment))

                if (fragment.searchInDescription)
                    bsccvSearchInDescription.element!!.check(SetSearchInDescriptionTrue(fragment))

                // All-ads is checked only when none of the three specific filters is on. For
                // example, false/false/false checks it, while promoted=true leaves it untouched.
                // Search-in-description plays no part in this test.
                if (!(fragment.promotedPremiumFilter || fragment.messagesPremiumFilter || fragment.bookmarksPremiumFilter))
                    bsccvAllAds.element!!.check(EmptyAction)


                // This listener receives a lambda that reads the Ref, so it sees the element
                // assigned above.
                bsccvSearchInDescription.element!!.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(SearchInDescriptionToggleListener({ bsccvSearchInDescription.element }, fragment)))

                // Only the all-ads listener gets all three specific switches. The promo and
                // messages listeners reach all-ads through a lambda over the Ref, while the
                // bookmarked listener is handed the Ref itself.
                bsccvAllAds.element!!.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(AllAdsToggleListener(fragment, { bsccvAllAds.element }, bsccvPromoAds, bsccvConversationsAds, bsccvBookmarkedAds)))

                bsccvPromoAds.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(PromoAdsToggleListener(bsccvPromoAds, { bsccvAllAds.element }, fragment)))

                bsccvConversationsAds.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(MessagesAdsToggleListener(bsccvConversationsAds, { bsccvAllAds.element }, fragment)))

                bsccvBookmarkedAds.communicatorViewModel.isSwitchCompatCheckedMutableLiveData()
                    .observe(fragment.context as LifecycleOwner, FunctionObserver(BookmarkedAdsCheckedListener(bsccvBookmarkedAds, bsccvAllAds, fragment)))
            }
        } else if (pair.second != null) {
            // Reached only when the user is null and the message is non-null.
            currentActivity.supportFragmentManager.beginTransaction()
                .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(pair.second!!)).commit()
        }
    }
}
