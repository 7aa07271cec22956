/*
 * Shows the result of a sale reported through a deep link. The query string gives an ad id and a
 * sold flag. A flag of "yes" forwards the same URI to MainActivity and closes this screen.
 * Otherwise the layout is inflated into the generic stub and AdsViewModel is asked for sales
 * feedback. Its LiveData either fills a two-column grid of ads or shows a bottom feedback message,
 * and then hides the loader fragment. Favourite toggles go from the adapter's communicator view
 * model to FavouritesViewModel, and its results are sent back to the adapter and announced in a
 * bottom feedback fragment.
 */
package com.evvito.bazar.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.activity.viewModels
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.GoogleAnalyticsEventEnum
import com.evvito.bazar.entity.LoggedUserSelectedActivityEnum
import com.evvito.bazar.utils.FirebaseUtilities
import com.evvito.bazar.utils.GenericAdsListAdapter
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.AdsViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel

class SalesActivity : GenericActivity() {

    private lateinit var favouritesViewModel : FavouritesViewModel
    /**
     * Assigned only when a feedback response carries an ad list. The favourites observers check
     * isInitialized first, so a result that arrives before then leaves the adapter untouched.
     */
    lateinit var salesPreferredGenericAdsListAdapter : GenericAdsListAdapter
    private val stubLoaderFragmentCommunicatorViewModel : StubLoaderFragmentCommunicatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs, so the value is already in place during the superclass
        // setup. It is also passed to the top navigation fragment below.
        activityEnum = LoggedUserSelectedActivityEnum.SALES
        super.onCreate(savedInstanceState)

        val uri : Uri? = intent?.data

        val firebaseUtilities = FirebaseUtilities()

        var adId = ""
        var isSold = ""

        // Deep link query: first parameter is the ad id, second tells whether it was sold
        if (uri != null) {
            val deepLinkString = uri.toString()
            // For a link ending in ?id=42&sold=no, the split gives ["id=42", "sold=no"], so adId
            // becomes "42" and isSold becomes "no". Only position matters, not parameter names.
            // With no "?", substringAfter returns the whole string.
            val deepLinkUriData = deepLinkString.substringAfter("?").split("&")

            adId = deepLinkUriData[0].substringAfter("=")
            // getOrNull keeps a link with only one parameter from throwing. In that case isSold
            // stays empty and the feedback branch is taken.
            isSold  = deepLinkUriData.getOrNull(1)?.substringAfter("=") ?: ""
        }

        val fcvHiddenMiddleContainer = findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container)
        fcvHiddenMiddleContainer.visibility = View.VISIBLE
        val stubLoaderFragment = StubLoaderFragment.newInstance()
        // The savedInstanceState check stops a recreated activity from adding a second loader
        // fragment, because the fragment manager restores the existing one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container,stubLoaderFragment).commit()

        val viewStub = findViewById<ViewStub>(R.id.vs_generic)
        // The layout resource has to be set before inflate. The returned view is the inflated
        // layout, which is used below to find the recycler.
        viewStub.layoutResource = R.layout.activity_sales
        val view = viewStub.inflate()

        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.sales_header),
            activityEnum
        )).commit()

        val context : Context = this@SalesActivity
        val salesViewModel = AdsViewModel(context)
        favouritesViewModel = FavouritesViewModel(context)

        val salesSimilarAdsActivityRecycler = view.findViewById<RecyclerView>(R.id.rv_my_ads_sales_similar_ads)
        salesSimilarAdsActivityRecycler.layoutManager = GridLayoutManager(context,2)
        // An empty adapter is attached at once, so the grid has an adapter before the feedback
        // response arrives. It is replaced when ads come back.
        salesSimilarAdsActivityRecycler.adapter = GenericAdsListAdapter(context, ArrayList(),R.layout.main_ads_preferred_list_item)

        // Only an exact "yes" forwards the unchanged URI and finishes this activity. Any other
        // value, including empty, sends the feedback request.
        if (isSold == "yes") {
            val intent = Intent(context, MainActivity::class.java)
            intent.data = Uri.parse(uri.toString())
            startActivity(intent)
            finish()
        }
        else {
            salesViewModel.salesFeedback(adId, isSold)
            // The response is a pair: first holds the ad list and second a message. First is
            // checked before second. The loader is hidden in every case.
            salesViewModel.salesFeedbackResponseMutableData.observe(this) { response ->
                if (response.first != null) {
                    firebaseUtilities.logGoogleAnalyticsEventViaFirebase(googleAnalyticsEventEnum =  GoogleAnalyticsEventEnum.SALES_ACTIVITY_SALE_UNSUCCESSFUL)
                    salesSimilarAdsActivityRecycler.layoutManager = GridLayoutManager(this,2)
                    salesPreferredGenericAdsListAdapter = GenericAdsListAdapter(this, response.first!!,R.layout.main_ads_preferred_list_item)
                    salesSimilarAdsActivityRecycler.adapter = salesPreferredGenericAdsListAdapter
                    // Observers are registered per adapter, so they listen to this adapter's own
                    // communicator view model.
                    loadGenericAdsListAdapterObservers(salesPreferredGenericAdsListAdapter)
                }
                else if (response.second != null) {
                    supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
                }
                stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
            }
        }

        favouritesViewModel.adAddedToFavouritesResponseMutableData.observe(this) { response ->
            if (response.first != null && ::salesPreferredGenericAdsListAdapter.isInitialized) {
                // The communicator receives the third element of the success value as the ad id
                // and the second as the place the change was triggered from.
                salesPreferredGenericAdsListAdapter.communicatorViewModel.triggerFavouritesCreationInAdapter(adId = response.first!!.third, triggeredFrom = response.first!!.second)
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.ad_added_to_favourites_text))).commit()
            }
            else if (response.second != null) {
                // Here the failure value is itself a pair, and its first element is the message
                // shown.
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!.first)).commit()
            }
        }

        favouritesViewModel.favouritesDeleteResponseMutableData.observe(this) { response ->
            if (response.first != null && ::salesPreferredGenericAdsListAdapter.isInitialized) {
                // For deletion, the second element of the success value is the ad id.
                salesPreferredGenericAdsListAdapter.communicatorViewModel.triggerFavouritesDeletionInAdapter(adId = response.first!!.second)
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(getString(R.string.ad_removed_from_favourites_text))).commit()
            }
            else if (response.second != null) {
                supportFragmentManager.beginTransaction().add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(response.second!!)).commit()
            }
        }

    }

    /**
     * Ids emitted by the adapter go to FavouritesViewModel. Its responses come back through the
     * favourites observers registered in onCreate.
     */
    private fun loadGenericAdsListAdapterObservers(genericAdsListAdapter : GenericAdsListAdapter) {
        val genericAdsAdapterToActivityViewModel = genericAdsListAdapter.communicatorViewModel

        genericAdsAdapterToActivityViewModel.triggerFavouritesCreationFromAdapterMutableLiveData.observe(this) { adId : Int ->
            favouritesViewModel.createAd(id = adId)
        }

        genericAdsAdapterToActivityViewModel.triggerFavouritesDeletionFromAdapterMutableLiveData.observe(this) { adId ->
            favouritesViewModel.delete(adId)
        }
    }

}
