/*
 * Shows the user's parcels as a paged list that switches between active and archived sets, with a
 * tracking panel for one parcel. On first creation onCreate inflates the layout into the ViewStub
 * and adds the loader, top navigation and menu fragments. After the first layout pass it measures
 * the two menu bars and asks DeliveriesViewModel for counters and a page of parcels. LiveData
 * observers then rebuild the pagination from the counters and swap in a new list adapter for each
 * result. The menu, pagination, tracking and adapter communicators trigger reloads, deletion or
 * the tracking panel, and every reload reads the shared currentPage and isShowingArchives fields.
 */
package com.evvito.bazar.view.deliveries

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.DeliveriesMenuEnum
import com.evvito.bazar.entity.deliveries.ParcelCountersData
import com.evvito.bazar.entity.deliveries.ParcelDataSerializable
import com.evvito.bazar.utils.GenericViewAnimations
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.utils.deliveries.DeliveryParcelsAdapter
import com.evvito.bazar.view.BottomFeedbackFragment
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.PaginationFragment
import com.evvito.bazar.view.StubLoaderFragment
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.viewCommunicators.PaginationCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.StubLoaderFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryMenuFragmentCommunicatorViewModel
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryTrackingFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.DeliveriesViewModel

class DeliveriesActivity: GenericActivity() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity; its option trigger resets
     * the page and reloads the list.
     */
    private val deliveryMenuFragmentCommunicatorViewModel by viewModels<DeliveryMenuFragmentCommunicatorViewModel>()

    /**
     * The same tag is used to add the tracking fragment and to find it in the back handler and in
     * hideAndDeleteDeliveryTrackingFragment, so it can still be found after recreation, when the
     * field below is null.
     */
    private val deliveryTrackingFragmentTag = "deliveryTrackingFragmentTag"
    private val deliveryTrackingFragmentCommunicatorViewModel by viewModels<DeliveryTrackingFragmentCommunicatorViewModel>()

    private val paginationCommunicatorViewModel by viewModels<PaginationCommunicatorViewModel>()

    private val stubLoaderFragmentCommunicatorViewModel by viewModels<StubLoaderFragmentCommunicatorViewModel>()

    private val genericViewAnimations = GenericViewAnimations()

    /**
     * Built directly with the activity rather than through a ViewModel provider, so each onCreate
     * gets a new instance.
     */
    private lateinit var deliveriesViewModel: DeliveriesViewModel
    private lateinit var deliveryParcelsAdapter: DeliveryParcelsAdapter

    private lateinit var inflated: View
    private lateinit var clGeneric: ConstraintLayout
    private lateinit var fcvBottomNavigation: FragmentContainerView
    private lateinit var tvDeliveriesContentHeader: TextView
    private lateinit var llArchivedDeliveriesWarningWelcomeTextsWrapper: LinearLayout
    private lateinit var llDeliveriesBottomMenuWrapper: LinearLayout
    private lateinit var rvDeliveries: RecyclerView

    /**
     * Assigned only in createAndDisplayDeliveryTrackingFragment; it starts as null after
     * recreation, and the lookup then falls back to the tag.
     */
    private var deliveryTrackingFragment: DeliveryTrackingFragment? = null
    private var paginationFragment: PaginationFragment? = null
    private var parcelCountersData: ParcelCountersData? = null

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so once the archive warning is
     * accepted it stays hidden across recreation.
     */
    private var isDeliveriesWarningWelcomeTextAccepted = false
    private var isShowingArchives = false

    /**
     * One-based page number; a menu switch resets it to 1, and the pagination communicator sets it
     * to the selected page.
     */
    private var currentPage = 1

    /**
     * Both stay 0 until the inflated.post block measures the menu wrappers, so the placeholder
     * adapter built at creation receives zeros.
     */
    private var topBarHeight = 0
    private var bottomBarHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loader fragment goes into this container, so it is made visible before the loader is
        // added.
        findViewById<FragmentContainerView>(R.id.fcv_hidden_middle_container).visibility = View.VISIBLE

        val stubLoaderFragment = StubLoaderFragment.newInstance()

        // Only on first creation; after recreation the FragmentManager restores the fragment it
        // already holds, and adding it again would duplicate it.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fcv_hidden_middle_container, stubLoaderFragment).commit()

        val viewContext = this

        deliveriesViewModel = DeliveriesViewModel(viewContext)

        val vsGeneric = findViewById<ViewStub>(R.id.vs_generic)

        // layoutResource must be set before inflate() is called, because a ViewStub can be
        // inflated only once.
        vsGeneric.layoutResource = R.layout.activity_deliveries

        inflated = vsGeneric.inflate()

        if (savedInstanceState == null) {

            supportFragmentManager.beginTransaction().add(
                R.id.fcv_top_navigation,
                TopNavigationGenericFragment.newInstance(this.getString(R.string.deliveries_header)),
            ).commit()

            supportFragmentManager.beginTransaction().add(
                R.id.fcv_deliveries_menu,
                DeliveryMenuFragment.newInstance(DeliveriesMenuEnum.ACTIVE),
            ).commit()
        } else {

            isDeliveriesWarningWelcomeTextAccepted = savedInstanceState.getBoolean(IS_DELIVERIES_WARNING_WELCOME_TEXT_ACCEPTED_KEY)
        }

        llArchivedDeliveriesWarningWelcomeTextsWrapper =
            inflated.findViewById(R.id.ll_archived_deliveries_warning_welcome_texts_wrapper)
        tvDeliveriesContentHeader = inflated.findViewById(R.id.tv_deliveries_content_header)

        clGeneric = findViewById(R.id.cl_generic)
        fcvBottomNavigation = findViewById(R.id.fcv_bottom_navigation)

        tvDeliveriesContentHeader.text = this.getString(R.string.deliveries_my_packages)

        val llDeliveriesTopMenuWrapper = inflated.findViewById<LinearLayout>(R.id.ll_deliveries_top_menu_wrapper)
        llDeliveriesBottomMenuWrapper = inflated.findViewById(R.id.ll_deliveries_bottom_menu_wrapper)

        rvDeliveries = inflated.findViewById(R.id.rv_deliveries)

        // Empty placeholder so the RecyclerView has an adapter before the first response replaces
        // it.
        deliveryParcelsAdapter = DeliveryParcelsAdapter(viewContext, arrayListOf(), topBarHeight, bottomBarHeight)

        rvDeliveries.layoutManager = LinearLayoutManager(viewContext)
        rvDeliveries.adapter = deliveryParcelsAdapter

        // Slides the top and bottom menus in and out together with the list scroll
        rvDeliveries.addOnScrollListener(object: RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)

                val scrollRange = rvDeliveries.computeVerticalScrollRange()
                val scrollOffset = rvDeliveries.computeVerticalScrollOffset()
                // Despite the name, this is offset plus extent, which is the bottom edge of the
                // visible window: range 2000, offset 1200 and extent 700 give 1900.
                val scrollExtent = rvDeliveries.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()
                val firstVisiblePosition = (rvDeliveries.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val itemCount = recyclerView.adapter?.itemCount ?: 0

                // While the offset is at most topBarHeight, the top menu's margin follows it pixel
                // for pixel. With a height of 120 and an offset of 50 the margin is -50. Past that
                // point it is held at -120.
                if (topBarHeight >= scrollOffset) {

                    val mlp = llDeliveriesTopMenuWrapper.layoutParams as ViewGroup.MarginLayoutParams

                    mlp.topMargin = -scrollOffset

                    llDeliveriesTopMenuWrapper.layoutParams = mlp
                } else {

                    val mlp = llDeliveriesTopMenuWrapper.layoutParams as? ViewGroup.MarginLayoutParams

                    // The margin is written only when it differs, which avoids a layout request on
                    // every scroll event once the menu is fully hidden.
                    if (mlp?.topMargin ?: 0 != -topBarHeight) {

                        val mlp = llDeliveriesTopMenuWrapper.layoutParams as ViewGroup.MarginLayoutParams

                        mlp.topMargin = -topBarHeight

                        llDeliveriesTopMenuWrapper.layoutParams = mlp
                    }
                }

                // Applies near the end, when the first visible item is among the last three and
                // the visible bottom lies within bottomBarHeight of the range. With a height of
                // 150, a range of 2000 and a bottom edge of 1900, offsetChange is 100 and the
                // margin is -50. It reaches -150 at the very end.
                if (firstVisiblePosition >= itemCount - 3 && scrollExtent >= scrollRange - bottomBarHeight) {

                    val mlp = llDeliveriesBottomMenuWrapper.layoutParams as ViewGroup.MarginLayoutParams
                    val offsetChange = scrollRange - scrollExtent

                    mlp.topMargin = -(bottomBarHeight - offsetChange)

                    llDeliveriesBottomMenuWrapper.layoutParams = mlp
                } else {

                    val mlp = llDeliveriesBottomMenuWrapper.layoutParams as? ViewGroup.MarginLayoutParams

                    if (mlp != null && mlp.topMargin != 0) {

                        val mlp = llDeliveriesBottomMenuWrapper.layoutParams as ViewGroup.MarginLayoutParams

                        mlp.topMargin = 0

                        llDeliveriesBottomMenuWrapper.layoutParams = mlp
                    }
                }
            }
        })

        // The first value of the pair holds the counters; they are cached for createPagination,
        // which rebuilds the pagination for the current tab and page.
        deliveriesViewModel.countersMutableData.observe(this) {

            if (it.first != null) {

                parcelCountersData = it.first

                createPagination()
            }
        }

        // The pair carries either a parcel list or an error message. The loader is hidden after
        // either branch, and also when both values are null.
        deliveriesViewModel.getAllParcelsMutableData.observe(this) {

            if (it.first != null) {

                // A new adapter is built for every result because the measured bar heights are
                // passed to its constructor.
                deliveryParcelsAdapter = DeliveryParcelsAdapter(this, it.first!!, topBarHeight, bottomBarHeight)

                rvDeliveries.layoutManager = LinearLayoutManager(this)
                rvDeliveries.adapter = deliveryParcelsAdapter

                // The deletion and tracking observers are attached to the communicator of the
                // adapter that was just built.
                startDeliveryParcelsAdapterObservers()
            } else if (it.second != null) {

                // On an error the list is emptied, the bottom menu is pushed fully out by
                // -bottomBarHeight, and a feedback fragment shows the message.
                deliveryParcelsAdapter = DeliveryParcelsAdapter(this, arrayListOf(), topBarHeight, bottomBarHeight)

                rvDeliveries.layoutManager = LinearLayoutManager(this)
                rvDeliveries.adapter = deliveryParcelsAdapter

                val mlp = llDeliveriesBottomMenuWrapper.layoutParams as ViewGroup.MarginLayoutParams

                mlp.topMargin = -bottomBarHeight

                llDeliveriesBottomMenuWrapper.layoutParams = mlp

                // commitAllowingStateLoss lets this commit run even after the state has been
                // saved, since the result can arrive at any time.
                supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_bottom_navigation, BottomFeedbackFragment.newInstance(it.second!!))
                    .commitAllowingStateLoss()
            }

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(false)
        }

        deliveryMenuFragmentCommunicatorViewModel.optionTriggerMutableLiveData.observe(this) {

            currentPage = 1

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

            // loadDeliveries must run before createPagination, because it sets isShowingArchives,
            // which decides whether the active or the archive count is used.
            loadDeliveries(it == DeliveriesMenuEnum.ARCHIVED, currentPage)

            deletePagination()
            createPagination()
        }

        deliveryTrackingFragmentCommunicatorViewModel.closeDeliveryTrackingTriggerMutableLiveData.observe(this) {

            hideAndDeleteDeliveryTrackingFragment()
        }

        paginationCommunicatorViewModel.selectedItem.observe(this) {

            currentPage = it

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

            loadDeliveries(isShowingArchives, currentPage)
        }

        // Either message is toasted. Refreshing the counters then rebuilds the pagination through
        // the counters observer, which restores what the deletion observer removed, and the
        // current page is reloaded.
        deliveriesViewModel.deleteMutableData.observe(this) {

            if (it.first != null) {

                Toast.makeText(this, it.first!!, Toast.LENGTH_LONG).show()
            } else if (it.second != null) {

                Toast.makeText(this, it.second!!, Toast.LENGTH_LONG).show()
            }

            deliveriesViewModel.counters()

            stubLoaderFragmentCommunicatorViewModel.triggerDisplay(true)

            loadDeliveries(isShowingArchives, currentPage)
        }

        // Accepting the archive warning reveals the list; the flag keeps the warning from being
        // shown again.
        inflated.findViewById<LinearLayout>(R.id.ll_view_archive).setOnClickListener {

            llArchivedDeliveriesWarningWelcomeTextsWrapper.visibility = View.GONE
            rvDeliveries.visibility =  View.VISIBLE

            isDeliveriesWarningWelcomeTextAccepted = true
        }

        val intentValue = intent.extras?.getString("type")

        // A "type" extra equal to ARCHIVED_KEY opens the archive first. The flag is read by the
        // deferred load below, and ARCHIVED is passed to the menu communicator's
        // visualOptionTrigger.
        if (intentValue != null && ARCHIVED_KEY == intentValue) {

            isShowingArchives = true

            deliveryMenuFragmentCommunicatorViewModel.visualOptionTrigger(DeliveriesMenuEnum.ARCHIVED)
        }

        // post runs after layout, so the wrapper heights are real values; the first request is
        // deferred until then so that the adapters receive them.
        inflated.post {

            topBarHeight = llDeliveriesTopMenuWrapper.height
            bottomBarHeight = llDeliveriesBottomMenuWrapper.height

            deliveriesViewModel.counters()
            loadDeliveries(isShowingArchives, currentPage)
        }

        GenericViewFunctionalities().newMessageNotify(viewContext) { isNewMessageExisting ->

            if (isNewMessageExisting) {

                findViewById<ImageView>(R.id.iv_new_message_indicator).visibility = View.VISIBLE
            }
        }

        onBackPressedDispatcher.addCallback(
            this@DeliveriesActivity,
            object: OnBackPressedCallback(true) {

                // If a tracking fragment is attached, back animates the bottom area out and
                // removes the fragment once the animation ends; otherwise the activity finishes.
                override fun handleOnBackPressed() {

                    val deliveryTrackingFragment = supportFragmentManager.findFragmentByTag(deliveryTrackingFragmentTag)

                    if (deliveryTrackingFragment != null) {

                        genericViewAnimations.animateBottomNavigation(
                            false,
                            fcvBottomNavigation,
                            deliveryTrackingFragment.requireView(),
                        ) { hideAndDeleteDeliveryTrackingFragment() }
                    } else {

                        this@DeliveriesActivity.finish()
                    }
                }
            })
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        outState.putBoolean(IS_DELIVERIES_WARNING_WELCOME_TEXT_ACCEPTED_KEY, isDeliveriesWarningWelcomeTextAccepted)
    }

    /**
     * Removes the current pagination fragment, if any; the field keeps its reference until
     * createPagination assigns a new one.
     */
    private fun deletePagination() {

        val fragment = paginationFragment

        if (fragment != null) {

            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * Does nothing until the counters have arrived. replace keeps a single pagination fragment in
     * the container, and it is given the count for the current tab, the page size and the current
     * page.
     */
    private fun createPagination() {

        val countersData = parcelCountersData

        if (countersData != null) {

            val parcelsCount = if (!isShowingArchives) countersData.active else countersData.archive

            paginationFragment = PaginationFragment.newInstance(parcelsCount, ITEMS_PER_PAGE, currentPage)

            supportFragmentManager.beginTransaction().replace(R.id.fcv_deliveries_pagination, paginationFragment!!).commit()
        }
    }

    /**
     * Stores the archive flag in the field, which the observers reuse. In archive mode the list is
     * hidden behind the warning until the warning is accepted, while active mode always shows the
     * list. The page request is then sent.
     */
    private fun loadDeliveries(isShowingArchives: Boolean = false, currentPage: Int = DEFAULT_PAGE) {

        this.isShowingArchives = isShowingArchives

        if (isShowingArchives) {

            if (!isDeliveriesWarningWelcomeTextAccepted) {

                llArchivedDeliveriesWarningWelcomeTextsWrapper.visibility = View.VISIBLE
                rvDeliveries.visibility =  View.GONE
            }

            tvDeliveriesContentHeader.text = this.getString(R.string.deliveries_my_archived_packages)
        } else {

            llArchivedDeliveriesWarningWelcomeTextsWrapper.visibility = View.GONE
            rvDeliveries.visibility =  View.VISIBLE

            tvDeliveriesContentHeader.text = this.getString(R.string.deliveries_my_packages)
        }

        deliveriesViewModel.get(this.isShowingArchives, currentPage)
    }

    /**
     * Adds the tracking fragment to the bottom navigation container under the shared tag and dims
     * the background behind it.
     */
    private fun createAndDisplayDeliveryTrackingFragment(deliveryTrackingData: ParcelDataSerializable) {

        deliveryTrackingFragment = DeliveryTrackingFragment.newInstance(deliveryTrackingData)

        supportFragmentManager.beginTransaction()
            .add(R.id.fcv_bottom_navigation, deliveryTrackingFragment!!, deliveryTrackingFragmentTag)
            .commit()

        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_45_pct_black, clGeneric)
    }

    /**
     * Internal, and called from the close-trigger observer and after the back animation.
     */
    internal fun hideAndDeleteDeliveryTrackingFragment() {

        // The fragment held in the field is removed, or else the one found by tag. The background
        // is restored either way.
        val fragment = deliveryTrackingFragment ?: supportFragmentManager.findFragmentByTag(deliveryTrackingFragmentTag)

        if (fragment != null) {

            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }

        genericViewAnimations.triggerBackgroundAnimation(R.color.transparent_100_pct_white, clGeneric)
    }

    /**
     * Forwards the adapter's events: a parcel selection opens the tracking panel, and a deletion
     * request removes the pagination and starts the delete.
     */
    private fun startDeliveryParcelsAdapterObservers() {

        deliveryParcelsAdapter.getCommunicatorViewModel().displayParcelTrackingDataMutableLiveData.observe(this) {

            createAndDisplayDeliveryTrackingFragment(it)
        }

        deliveryParcelsAdapter.getCommunicatorViewModel().triggerParcelDeletionMutableLiveData.observe(this) {

            // Removed before the delete; the counters refresh in the delete observer recreates it
            // with the new totals.
            deletePagination()

            deliveriesViewModel.delete(it)
        }
    }

    companion object {

        private const val IS_DELIVERIES_WARNING_WELCOME_TEXT_ACCEPTED_KEY = "isDeliveriesWarningWelcomeTextAccepted"

        private const val ARCHIVED_KEY = "archived"

        /**
         * DEFAULT_PAGE is loadDeliveries' default page, and ITEMS_PER_PAGE is the page size handed
         * to PaginationFragment.
         */
        const val DEFAULT_PAGE = 1
        const val ITEMS_PER_PAGE = 10
    }
}
