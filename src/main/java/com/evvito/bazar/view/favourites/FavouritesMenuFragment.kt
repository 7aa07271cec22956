/*
 * Shows a three-option favourites menu (ads, searches, users) and keeps one option highlighted by
 * animating its icon in while the previous one animates out. A tap on an option, or an option
 * pushed through the activity-scoped communicator view model, both go through choice, which
 * updates the current option and reports it back to that view model via slideTrigger. The same
 * view model also pushes counter values, which fill the three per-option counters and a label for
 * the current group. The view references and the cached context are assigned in onViewCreated, so
 * choice, selection and deselection can only run after it.
 */
package com.evvito.bazar.view.favourites

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evvito.bazar.R
import com.evvito.bazar.entity.favourites.FavouritesMenuEnum
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.viewCommunicators.favourites.FavouritesMenuFragmentCommunicatorViewModel

class FavouritesMenuFragment : Fragment(R.layout.fragment_favourites_menu) {

    private lateinit var ivUsersFavouritesMenuAds: ImageView
    private lateinit var ivUsersFavouritesMenuSearches: ImageView
    private lateinit var ivUsersFavouritesMenuUsers: ImageView
    private lateinit var context: Context
    /**
     * Defaults to ADS unless newInstance overwrites it, and decides which icon is highlighted when
     * the view is first built.
     */
    private var favouritesMenuEnum = FavouritesMenuEnum.ADS
    private val favouritesMenuFragmentCommunicatorViewModel by activityViewModels<FavouritesMenuFragmentCommunicatorViewModel>()

    companion object {
        @JvmStatic
        fun newInstance(favouritesMenuEnum: FavouritesMenuEnum) =
            FavouritesMenuFragment().apply {
                // Assigned directly on the new instance before the fragment is attached, so
                // onViewCreated reads this value for the first highlight.
                this.favouritesMenuEnum = favouritesMenuEnum
            }
    }

    private val genericViewAnimations = GenericViewAnimations()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivUsersFavouritesMenuAds = view.findViewById(R.id.iv_users_favourites_menu_ads)
        ivUsersFavouritesMenuSearches = view.findViewById(R.id.iv_users_favourites_menu_searches)
        ivUsersFavouritesMenuUsers = view.findViewById(R.id.iv_users_favourites_menu_users)
        // Cached here because selection and deselection pass it to the animation helper.
        context = view.context
        view.findViewById<LinearLayout>(R.id.ll_favourite_ads).setOnClickListener {
            choice(FavouritesMenuEnum.ADS)
        }
        view.findViewById<LinearLayout>(R.id.ll_favourite_searches).setOnClickListener {
            choice(FavouritesMenuEnum.SEARCHES)
        }
        view.findViewById<LinearLayout>(R.id.ll_favourite_users).setOnClickListener {
            choice(FavouritesMenuEnum.USERS)
        }
        // Only the starting option is animated in; nothing is deselected, since no other option
        // has been shown yet.
        selection(getImageViewByEnumKey(favouritesMenuEnum))
        favouritesMenuFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(viewLifecycleOwner) {
            choice(it)
        }
        favouritesMenuFragmentCommunicatorViewModel.refreshCountersMutableLiveData.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tv_ads_counter).text = it.ads.toString()
            view.findViewById<TextView>(R.id.tv_searches_counter).text = it.searches.toString()
            view.findViewById<TextView>(R.id.tv_users_counter).text = it.users.toString()
            // The group label uses the option that is current when the counters arrive; for
            // example, with SEARCHES current and searches = 3, it shows "3" followed by the
            // searches suffix string.
            val textViewCurrentMenuOptionCounter =
                view.findViewById<TextView>(R.id.tv_current_favourites_group_counter)
            when (favouritesMenuEnum) {
                FavouritesMenuEnum.ADS -> textViewCurrentMenuOptionCounter.text = it.ads.toString() + getString(R.string.favourites_menu_ads_count_suffix)
                FavouritesMenuEnum.SEARCHES -> textViewCurrentMenuOptionCounter.text = it.searches.toString() + getString(R.string.favourites_menu_searches_count_suffix)
                FavouritesMenuEnum.USERS -> textViewCurrentMenuOptionCounter.text = it.users.toString() + getString(R.string.favourites_menu_users_count_suffix)
            }
        }
    }

    private fun choice(selectedFavouriteMenuEnum: FavouritesMenuEnum) {
        // Choosing the option that is already current does nothing, so there is no animation and
        // no slideTrigger call.
        if (favouritesMenuEnum != selectedFavouriteMenuEnum) {
            // The old icon must be looked up before the field is reassigned, or the new icon would
            // get both animations.
            deselection(getImageViewByEnumKey(favouritesMenuEnum))
            favouritesMenuEnum = selectedFavouriteMenuEnum
            // The view model hears about the change before the new icon starts animating in.
            favouritesMenuFragmentCommunicatorViewModel.slideTrigger(favouritesMenuEnum)
            selection(getImageViewByEnumKey(favouritesMenuEnum))
        }
    }

    /**
     * The three enum values map one-to-one to the icons found in onViewCreated.
     */
    private fun getImageViewByEnumKey(favouritesMenuEnum: FavouritesMenuEnum) =
        when (favouritesMenuEnum) {
            FavouritesMenuEnum.ADS -> ivUsersFavouritesMenuAds
            FavouritesMenuEnum.SEARCHES -> ivUsersFavouritesMenuSearches
            FavouritesMenuEnum.USERS -> ivUsersFavouritesMenuUsers
        }

    private fun selection(iv: ImageView) {
        genericViewAnimations.animateImage(
            context,
            iv,
            R.anim.slide_in_bottom_image_and_slide_out_top_image
        )
    }

    private fun deselection(iv: ImageView) {
        genericViewAnimations.animateImage(
            context,
            iv,
            R.anim.slide_in_top_image_and_slide_out_bottom_image
        )
    }
}
