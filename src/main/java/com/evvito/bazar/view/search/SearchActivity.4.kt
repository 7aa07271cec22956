package com.evvito.bazar.view.search

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.search.SearchViewTypeEnum
import com.evvito.bazar.repository.storage.StorageIO
import com.evvito.bazar.utils.BazaarFavouriteButtonView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.viewModel.DictionaryViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class SearchActivity : GenericActivity()
{
    private lateinit var inflated: View

    private lateinit var dictionaryViewModel: DictionaryViewModel
    private lateinit var favouritesViewModel: FavouritesViewModel

    private lateinit var rvSearchResultList: RecyclerView

    private lateinit var bfbvFavouriteSearch: BazaarFavouriteButtonView
    private var favouriteSearchId: Int? = null
    var isCurrentSearchAddedToHistory = false

    lateinit var fcvSearchSearchBar: FragmentContainerView
    lateinit var llSearchTopBar: LinearLayout
    var topBarHeight: Int = 0
    lateinit var ivSearchFloatingButtonAddToFavourites: ImageView

    val genericViewAnimations: GenericViewAnimations = GenericViewAnimations()

    //region filters handling
    //region parameters
    var parametersHashMap: LinkedHashMap<String, SealedAdValueData<*>> = linkedMapOf<String, SealedAdValueData<*>>()
    //endregion

    //region default search bar where category rules need to change
    internal fun defineSearchBarRulesAndLoadObservers()
    {//todo maybe ima i drugi uslovi tuka?
        // The bar is prefilled only when "q" holds a string value. In every other case the search
        // bar is hidden.
        if (null != parametersHashMap["q"] && parametersHashMap["q"]!! is SealedAdValueData.AdStringValueData)
        {
            getSearchBarFragmentCommunicatorViewModel().queryString = (parametersHashMap["q"] as SealedAdValueData.AdStringValueData).value
        }
        else
        {
            fcvSearchSearchBar.visibility = View.GONE
        }
        // This is true only when category_id holds an int value other than 1. A missing value, a
        // non-int value or 1 all give false.
        getSearchBarFragmentCommunicatorViewModel().getIsSearchingInCurrentCategory(
            null != parametersHashMap["category_id"] && parametersHashMap["category_id"] is SealedAdValueData.AdIntValueData
                    && (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value != 1
        )
    }
    //endregion
    //endregion

    private var viewType: SearchViewTypeEnum = SearchViewTypeEnum.LIST

    private fun buildViewType(storageIO: StorageIO)
    {
        storageIO.apply {
            // Only the exact stored value "gallery" switches the view. A missing preference or any
            // other value keeps LIST.
            if (getSharedPreferencesString("com.evvito.bazar.categoryViewType", "") == "gallery")
            {
                viewType = SearchViewTypeEnum.GALLERY
            }
        }
    }

    /**
     * search floating elements (buttons and text boxes) build and click listeners
     */
    private fun buildFloatingElements()
    {
        val activity = this

        val llSearchFloatingButtons = inflated.findViewById<LinearLayout>(R.id.ll_search_floating_buttons)
        val llFavouriteSearchFloatingButton = inflated.findViewById<LinearLayout>(R.id.ll_favourite_search_floating_button)
        val tvSearchPremiumAccountErrorParagraph = inflated.findViewById<TextView>(R.id.tv_search_premium_account_error_paragraph)

        //on scroll below half search list
        rvSearchResultList.addOnScrollListener(
            FloatingElementsScrollListener(activity, 0, tvSearchPremiumAccountErrorParagraph, true, inflated.height / 2, llSearchFloatingButtons, llFavouriteSearchFloatingButton)
        )

        //click listeners
        inflated.findViewById<LinearLayout>(R.id.ll_search_floating_button_show_filters).setOnClickListener {
            genericViewAnimations.animateOnScrollButtons(false, llSearchFloatingButtons, ShowFiltersAction(activity))
        }

        inflated.findViewById<LinearLayout>(R.id.ll_search_floating_button_add_to_favourites).setOnClickListener {
            // The icon reflects the state after the toggle: a checked button is about to be
            // removed, so it turns gray.
            if (bfbvFavouriteSearch.getIsChecked())
            {
                ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_gray)
            }
            else
            {
                ivSearchFloatingButtonAddToFavourites.setImageResource(R.drawable.ic_heart_orange)
            }
            activity.addOrRemoveSearchToFavouritesListener()
        }
    }

    internal fun animateSearchTopBar(toOpen: Boolean, callback: () -> Unit)
    {
        val topBarAnimation: Animation = object : Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                llSearchTopBar.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).topMargin = if (toOpen) -(topBarHeight - (topBarHeight * interpolatedTime).toInt()) else -(topBarHeight * interpolatedTime).toInt()
                    llSearchTopBar.layoutParams = this as ViewGroup.LayoutParams
                }
            }
        }
        topBarAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?)
            {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Sets the exact end margin, because the last frame's interpolatedTime and the
                // toInt truncation can leave the bar a few pixels short.
                llSearchTopBar.layoutParams.apply {
                    (this as ViewGroup.MarginLayoutParams).topMargin = if (toOpen) 0 else -topBarHeight
                    llSearchTopBar.layoutParams = this as ViewGroup.LayoutParams
                }
                // Posted so the callback runs after the layout pass that applies the final margin.
                llSearchTopBar.post { callback() }
            }

            override fun onAnimationRepeat(animation: Animation?)
            {

            }
        })
        topBarAnimation.duration = 250
        llSearchTopBar.startAnimation(topBarAnimation)
    }

    /**
     * search favourite functionality
     */
    private fun buildFavouriteLogicForSearchQuery()
    {
        val activity = this
        bfbvFavouriteSearch = inflated.findViewById(R.id.bfbv_favourite_search)
        inflated.findViewById<TextView>(R.id.tv_favourite_search).setOnClickListener {
            activity.addOrRemoveSearchToFavouritesListener()
        }
        bfbvFavouriteSearch.setOnClickListener {
            activity.addOrRemoveSearchToFavouritesListener()
            // History is written once per search, on the first tap of the heart button. Taps on
            // the text label do not record history.
            if (!isCurrentSearchAddedToHistory)
            {
                isCurrentSearchAddedToHistory = true
                dictionaryViewModel.upsertHistory(parametersHashMap)
            }
        }
    }

    /**
     * add/remove favourite search proper
     */
    private fun addOrRemoveSearchToFavouritesListener()
    {
        if (bfbvFavouriteSearch.getIsChecked())
        {
            bfbvFavouriteSearch.uncheck(false) {}
            // With no known favouriteSearchId, only the button is unchecked; nothing is deleted
            // and both labels keep their text.
            if (null != favouriteSearchId)
            {
                favouritesViewModel.delete(favouriteSearchId!!)
                inflated.findViewById<TextView>(R.id.tv_favourite_search).text = getString(R.string.search_save)
                inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites).text = getString(R.string.search_save)
                addOrRemoveSearchToFavouritesForMapsFragment(false)
            }
        }
        else
        {
            bfbvFavouriteSearch.check {}
            // Works on a copy, so dropping category_id changes only the saved favourite and not
            // the live search parameters.
            val map = LinkedHashMap(parametersHashMap)
            // A category_id of 1 is left out of the saved search, matching the rule that value 1
            // does not count as searching in the current category.
            if (
                null != parametersHashMap["category_id"]
                && 1 == (parametersHashMap["category_id"] as SealedAdValueData.AdIntValueData).value
            )
            {
                map.remove("category_id")
            }
            favouritesViewModel.createSearch(map)
            inflated.findViewById<TextView>(R.id.tv_favourite_search).text = getString(R.string.search_saved)
            inflated.findViewById<TextView>(R.id.tv_search_floating_button_add_to_favourites).text = getString(R.string.search_saved)
            addOrRemoveSearchToFavouritesForMapsFragment(true)
        }
    }

    internal fun addOrRemoveSearchToFavouritesForMapsFragment(toggle: Boolean)
    {
        // The maps favourite button is not always in the current layout, so it is looked up first
        // and skipped when absent.
        if (null != findViewById<View>(R.id.bfbv_top_navigation_search_google_maps))
        {
            if (toggle)
            {
                findViewById<BazaarFavouriteButtonView>(R.id.bfbv_top_navigation_search_google_maps).check {}
            }
            else
            {
                findViewById<BazaarFavouriteButtonView>(R.id.bfbv_top_navigation_search_google_maps).uncheck(false) {}
            }
        }
    }
}
