/*
 * Fills a RecyclerView with saved favourite searches. Each row shows either a new-ads counter with
 * the total in parentheses or only a total, plus a subscription switch and a nested list of the
 * search's parameters. Tapping a counter opens SearchActivity with the saved parameters. Tapping
 * delete plays a swipe-out animation and then passes the id to the communicator view model.
 * Toggling the switch calls FavouritesViewModel.subscriptionToggle. Two maps link favourite ids
 * and switch views in both directions, so the observer in init can flip the right switch when a
 * toggle response arrives. Both observers cast a context to LifecycleOwner, so the adapter needs
 * an activity-like context.
 */
package com.evvito.bazar.utils.favourites

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.FavouriteSearchListData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.SealedAdValueDataClass
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.view.search.SearchActivity
import com.evvito.bazar.viewCommunicators.favourites.FavouriteAdaptersCommunicatorViewModel
import com.evvito.bazar.viewModel.FavouritesViewModel
import java.text.SimpleDateFormat
import java.util.Locale

class FavouriteSearchesListAdapter(
    private val context: Context,
    private val list: ArrayList<FavouriteSearchListData>
) : RecyclerView.Adapter<FavouriteSearchesListAdapter.UserFavouriteSearchesViewHolder>() {

    class UserFavouriteSearchesViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Deletion requests leave the adapter only through this object, which getCommunicatorViewModel
     * also returns.
     */
    internal var favouriteAdaptersCommunicatorViewModel = FavouriteAdaptersCommunicatorViewModel()

    private val favouritesViewModel = FavouritesViewModel(context)

    /**
     * Filled on each bind with the switch last bound for each favourite id, and read by the init
     * observer to find the switch to flip.
     */
    private val favouriteIdToBSCCVMap = HashMap<Int, BazaarSwitchCompatCheckboxView>()

    /**
     * The value is overwritten on every bind, so a recycled switch's single observer always sends
     * the id of the row it currently shows.
     */
    private val bsccvToFavouriteIdMap = HashMap<BazaarSwitchCompatCheckboxView, Int>()

    private val genericViewAnimations = GenericViewAnimations()

    init {
        /**
         * Acts only when the pair's second value is non-null and carries an id that has a bound
         * switch. It then inverts that switch's current state rather than setting a value taken
         * from the response.
         */
        favouritesViewModel.favouritesToggleSubscriptionResponseMutableData.observe(context as LifecycleOwner) {
            if (it.second != null) {
                val response = it.second!!
                val favouriteId = response.second
                if (favouriteId != null && favouriteIdToBSCCVMap[favouriteId] != null) {
                    // Flip the switch without re-notifying its checked-change listener
                    val bsccv = favouriteIdToBSCCVMap[favouriteId] as BazaarSwitchCompatCheckboxView
                    bsccv.setAllowOnCheckedChangeListenerNotification(false)
                    if (bsccv.getIsChecked()) {
                        bsccv.uncheck { }
                    } else {
                        bsccv.check { }
                    }
                    // Turned back on straight away so that later user taps on this switch still
                    // reach subscriptionToggle.
                    bsccv.setAllowOnCheckedChangeListenerNotification(true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserFavouriteSearchesViewHolder {
        return UserFavouriteSearchesViewHolder(LayoutInflater.from(context).inflate(R.layout.favourite_searches_list_item, parent, false))
    }

    /**
     * The layout is chosen by newAdsCount. For example, newAdsCount 1 and totalAdsCount 5 show "1"
     * plus the singular new-ad string and "(5)". With newAdsCount 0 and totalAdsCount 1, only "1"
     * plus the singular ad string is shown.
     */
    override fun onBindViewHolder(holder: UserFavouriteSearchesViewHolder, position: Int) {
        val content = list[position]
        with(holder.itemView) {
            if (content.newAdsCount > 0) {
                findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_without_new_ads).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_with_new_ads).visibility =
                    View.VISIBLE
                val newAdsCount = "${content.newAdsCount}" +
                        if (content.newAdsCount == 1)
                            this@FavouriteSearchesListAdapter.context.getString(R.string.favourites_ad_new_singular)
                        else
                            this@FavouriteSearchesListAdapter.context.getString(R.string.favourites_ad_new_plural)
                findViewById<TextView>(R.id.tv_favourite_search_new_total_counter_with_new_ads).text =
                    newAdsCount
                val totalAdsCount = this@FavouriteSearchesListAdapter.context.getString(R.string.left_parenthesis) +
                        "${content.totalAdsCount}" + this@FavouriteSearchesListAdapter.context.getString(R.string.right_parenthesis)
                findViewById<TextView>(R.id.tv_favourite_search_total_counter_with_new_ads).text =
                    totalAdsCount
            } else {
                findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_with_new_ads).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_without_new_ads).visibility =
                    View.VISIBLE
                val totalAdsCount = "${content.totalAdsCount}" +
                        if (content.totalAdsCount == 1)
                            this@FavouriteSearchesListAdapter.context.getString(R.string.favourites_ad_singular)
                        else
                            this@FavouriteSearchesListAdapter.context.getString(R.string.favourites_ad_plural)
                findViewById<TextView>(R.id.tv_favourite_search_total_counter_without_new_ads).text =
                    totalAdsCount
            }
            // The switch is set from isSubscribed with notifications off, and they are turned back
            // on in the callback given to check or uncheck. This way binding a row does not send a
            // subscription toggle.
            if (content.isSubscribed) {
                val bsccv = findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_favourite_search_is_subscribed)
                bsccv.setAllowOnCheckedChangeListenerNotification(false)
                bsccv.check {
                    bsccv.setAllowOnCheckedChangeListenerNotification(true)
                }
            } else {
                val bsccv = findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_favourite_search_is_subscribed)
                bsccv.setAllowOnCheckedChangeListenerNotification(false)
                bsccv.uncheck {
                    bsccv.setAllowOnCheckedChangeListenerNotification(true)
                }
            }
            // Every bind gives the nested list a new layout manager and a new parameters adapter
            // for this row's data.
            val rvFavouriteSearchParameters = findViewById<RecyclerView>(R.id.rv_favourite_search_parameters)
            rvFavouriteSearchParameters.layoutManager = LinearLayoutManager(this@FavouriteSearchesListAdapter.context)
            rvFavouriteSearchParameters.adapter = FavouriteSearchParametersListAdapter(this@FavouriteSearchesListAdapter.context, content.parameters)
            // Attach listeners
            listeners(holder, list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Called on every bind, so each click handler is replaced and closes over the row now shown.
     * The switch observer is the exception, since it is added only once per switch.
     */
    private fun listeners(holder: UserFavouriteSearchesViewHolder, content: FavouriteSearchListData) {
        with(holder.itemView) {
            // Clickable search counters
            val searchCounters : (() -> Unit) = {
                // Trigger SearchActivity
                loadSearch(this@FavouriteSearchesListAdapter.context, content)
            }

            findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_with_new_ads).setOnClickListener {
                searchCounters()
            }
            findViewById<LinearLayout>(R.id.ll_favourite_search_ads_counter_without_new_ads).setOnClickListener {
                searchCounters()
            }

            // Clickable search layout delete
            val clFavouriteSearchesWrapper = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_favourite_searches_wrapper)
            // The id is passed on only in the callback given to swipeOutDeletionTimerLayout, so
            // deletion follows the animation.
            val deleteSearch : (() -> Unit) = {
                genericViewAnimations.swipeOutDeletionTimerLayout(clFavouriteSearchesWrapper) {
                    // Trigger deletion of view & pertinent data item.
                    favouriteAdaptersCommunicatorViewModel.triggerDeletion(content.id)
                }
            }

            findViewById<FrameLayout>(R.id.fl_favourite_search_delete).setOnClickListener {
                deleteSearch()
            }

            // Clickable switchCompat for subscription
            val bsccv = findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_favourite_search_is_subscribed)

            // A recycled switch already has an observer from an earlier bind. Only its map entry
            // is updated, so observers do not pile up and each change sends one toggle.
            val isObserved = bsccvToFavouriteIdMap.containsKey(bsccv)
            bsccvToFavouriteIdMap[bsccv] = content.id
            if (!isObserved) {
                bsccv.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(holder.itemView.context as LifecycleOwner) {
                    // Trigger toggle event
                    bsccvToFavouriteIdMap[bsccv]?.let { favouriteId -> favouritesViewModel.subscriptionToggle(favouriteId) }
                }
            }

            // Records the switch for this id so the response observer in init can find it.
            favouriteIdToBSCCVMap[content.id] = bsccv
        }
    }

    /**
     * Copying into a LinkedHashMap lets date_from be added without changing
     * content.searchParameters.
     */
    private fun loadSearch(context: Context, content: FavouriteSearchListData) {
        val intent = Intent(context, SearchActivity::class.java)
        val searchParameters = LinkedHashMap(content.searchParameters)

        // Add date_from (last_checked)
        if (content.newAdsCount > 0 && content.lastChecked != null) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateString = sdf.format(content.lastChecked!!.toInt() * 1000L)
            searchParameters["date_from"] = SealedAdValueData.AdStringValueData(dateString)
        }

        // SearchActivity receives the whole parameter map, wrapped, under the "parametersHashMap"
        // extra.
        intent.putExtra("parametersHashMap", SealedAdValueDataClass(searchParameters))
        context.startActivity(intent)
    }

    /**
     * Returns the same instance held in favouriteAdaptersCommunicatorViewModel.
     */
    fun getCommunicatorViewModel(): FavouriteAdaptersCommunicatorViewModel = favouriteAdaptersCommunicatorViewModel
}
