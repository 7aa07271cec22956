/*
 * Shows an ad's images one per page in a horizontal list and lets the user make the shown image
 * the main one, delete it or rotate it. The image list and the rotation map (keyed by list index)
 * are edited together, then the adapter is rebuilt from them. `position` tracks the page the user
 * is on; it is updated by the scroll listener and reset to 0 after each edit. Rotations travel
 * from the adapter's communicator back into `rotationMap` through an observer. The back button or
 * a tap on the background passes the edited list and map out through this fragment's communicator.
 */
package com.evvito.bazar.view.adUpsert

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R
import com.evvito.bazar.utils.adUpsert.AdUpsertImagesSettingsListAdapter
import com.evvito.bazar.viewCommunicators.adUpsert.AdUpsertImageSettingsFragmentCommunicatorViewModel

class AdUpsertImageSettingsFragment : Fragment(R.layout.fragment_ad_upsert_image_settings) {

    //view models

    private val adUpsertImageSettingsFragmentCommunicatorViewModel = AdUpsertImageSettingsFragmentCommunicatorViewModel()
    /**
     * Exposed so the host can receive the final list and rotation map that `applyNewRules`
     * carries.
     */
    val communicatorViewModel get() = adUpsertImageSettingsFragmentCommunicatorViewModel

    //variables
    private lateinit var adUpsertImagesSettingsListAdapter: AdUpsertImagesSettingsListAdapter
    /**
     * Image entries in display order; index 0 is the main image.
     */
    private var list: ArrayList<String> = arrayListOf()
    /**
     * Maps a list index to its rotation in degrees. A missing key is read as 0 throughout, so keys
     * must be shifted whenever `list` is reordered.
     */
    private var rotationMap: HashMap<Int, Int> = hashMapOf()
    /**
     * Index of the image currently shown, 0-based.
     */
    var position = 0

    //views
    lateinit var clAdUpsertImageSettingsSetAsMainImage: ConstraintLayout
    lateinit var tvAdUpsertImageSettingsHeader: TextView

    companion object {
        @JvmStatic
        fun newInstance(list: ArrayList<String>, rotationMap: HashMap<Int, Int>, position: Int): AdUpsertImageSettingsFragment {
            return AdUpsertImageSettingsFragment().apply {
                this.list = list
                this.rotationMap = rotationMap
                this.position = position
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //views
        tvAdUpsertImageSettingsHeader = view.findViewById(R.id.tv_ad_upsert_image_settings_header)
        // The header is 1-based: position 2 shows the counter text followed by 3.
        tvAdUpsertImageSettingsHeader.text = getString(R.string.ad_upsert_image_settings_fragment_image_counter_text) + (position + 1)
        clAdUpsertImageSettingsSetAsMainImage = view.findViewById(R.id.cl_ad_upsert_image_settings_set_as_main_image)
        // Dimmed on the first image, because that image is already the main one.
        clAdUpsertImageSettingsSetAsMainImage.alpha = if (position == 0) 0.2f else 1.0f
        val rvAdImagesSettings = view.findViewById<RecyclerView>(R.id.rv_ad_images_settings)

        //handle main actions
        val context = view.context
        buildAdImageSettingsRecyclerView(context, rvAdImagesSettings)
        // Snaps scrolling to whole items so that one image fills the page at a time.
        PagerSnapHelper().attachToRecyclerView(rvAdImagesSettings)
        view.findViewById<ImageView>(R.id.iv_ad_upsert_image_settings_back_button).setOnClickListener {
            adUpsertImageSettingsFragmentCommunicatorViewModel.applyNewRules(list, rotationMap)
        }
        view.findViewById<LinearLayout>(R.id.ll_ad_upsert_image_settings_background).setOnClickListener {
            adUpsertImageSettingsFragmentCommunicatorViewModel.applyNewRules(list, rotationMap)
        }
        clAdUpsertImageSettingsSetAsMainImage.setOnClickListener {
            try {
                // The click does nothing on the first image.
                if (position > 0) {

                    val selectedImage = list[position]
                    val rotation = rotationMap[position] ?: 0
                    val newList = arrayListOf<String>()
                    val newRotationMap = hashMapOf<Int, Int>()

                    newList.add(selectedImage)
                    newRotationMap[0] = rotation

                    // Worked example: list [A,B,C,D] with position 2 gives [C,A,B,D]. Earlier
                    // items move up one index and later items keep theirs, so the map becomes
                    // {0:rotC, 1:rotA, 2:rotB, 3:rotD}.
                    for (index in list.indices) {
                        if (index < position) {
                            newList.add(list[index])
                            newRotationMap[index + 1] = rotationMap[index] ?: 0
                        } else if (index > position) {
                            newList.add(list[index])
                            newRotationMap[index] = rotationMap[index] ?: 0
                        }
                    }

                    list = newList
                    rotationMap = newRotationMap
                    position = 0
                    tvAdUpsertImageSettingsHeader.text = getString(R.string.ad_upsert_image_settings_fragment_image_counter_text) + "1"
                    clAdUpsertImageSettingsSetAsMainImage.alpha = 0.2f

                    // The adapter is rebuilt with the new list, and because position is now 0 it
                    // scrolls to the new main image.
                    buildAdImageSettingsRecyclerView(view.context, rvAdImagesSettings)

                }
            } catch (e: IndexOutOfBoundsException){
                Log.d("DEV_TAG", "AdUpsertImageSettingsFragment O14 e : $e")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "O14")
                crashlytics.recordException(e)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.cl_ad_upsert_image_settings_delete_image).setOnClickListener {
            try {
                val newList = arrayListOf<String>()
                val newRotationMap = hashMapOf<Int, Int>()
                // Worked example: list [A,B,C] with position 1 gives [A,C] and map {0:rotA,
                // 1:rotC}. Items after the deleted one shift down by one index. On an empty list
                // the loop adds nothing.
                for (index in list.indices) {
                    if (index < position) {
                        newList.add(list[index])
                        newRotationMap[index] = rotationMap[index] ?: 0
                    } else if (index > position) {
                        newList.add(list[index])
                        newRotationMap[index - 1] = rotationMap[index] ?: 0
                    }
                }
                list = newList
                rotationMap = newRotationMap
                // After a delete the view always returns to the first image, whatever page was
                // open.
                position = 0
                tvAdUpsertImageSettingsHeader.text = getString(R.string.ad_upsert_image_settings_fragment_image_counter_text) + "1"
                clAdUpsertImageSettingsSetAsMainImage.alpha = 0.2f
                buildAdImageSettingsRecyclerView(view.context, rvAdImagesSettings)
            } catch (e: IndexOutOfBoundsException){
                Log.d("DEV_TAG", "AdUpsertImageSettingsFragment O15 e : $e")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "O15")
                crashlytics.recordException(e)
            }
        }
        view.findViewById<ConstraintLayout>(R.id.cl_ad_upsert_image_settings_rotate_image).setOnClickListener {
            val currentRotation = rotationMap[position]
            // Rotation steps 0→90→180→270→0; for example 270+90 reaches 360 and wraps to 0. An
            // image with no stored rotation becomes 90.
            val rotationNew = currentRotation?.let { current -> if (current + 90 >= 360) 0 else current + 90 } ?: 90
            // `rotationMap` is not changed here. The adapter's communicator reports the finished
            // rotation, and the observer set up in `buildAdImageSettingsRecyclerView` stores it.
            adUpsertImagesSettingsListAdapter.communicatorViewModel.rotate(position, rotationNew)
        }
    }

    private fun buildAdImageSettingsRecyclerView(context: Context, rvAdImagesSettings: RecyclerView) {
        rvAdImagesSettings.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The old adapter's observer is removed before the adapter is replaced, so that only the
        // current adapter writes into `rotationMap`.
        if (::adUpsertImagesSettingsListAdapter.isInitialized) {
            adUpsertImagesSettingsListAdapter.communicatorViewModel.rotationFinishedMutableLiveData.removeObservers(viewLifecycleOwner)
        }
        // The adapter gets the current `list` and `rotationMap` objects, so it must be rebuilt
        // after either field is reassigned.
        adUpsertImagesSettingsListAdapter = AdUpsertImagesSettingsListAdapter(context, list, rotationMap)
        rvAdImagesSettings.adapter = adUpsertImagesSettingsListAdapter
        rvAdImagesSettings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = rvAdImagesSettings.layoutManager as LinearLayoutManager
                // The first visible item is taken as the current page, which works because the
                // snap helper shows one item per page.
                val itemPosition = layoutManager.findFirstVisibleItemPosition()
                tvAdUpsertImageSettingsHeader.text = getString(R.string.ad_upsert_image_settings_fragment_image_counter_text) + (itemPosition + 1)
                position = itemPosition
                clAdUpsertImageSettingsSetAsMainImage.alpha = if (position == 0) 0.2f else 1.0f
            }
        })
        // Keeps the page the user was on. After an edit `position` is 0, so the list shows the
        // first image.
        rvAdImagesSettings.scrollToPosition(position)

        // The observer is tied to the fragment view. Each rebuild drops the previous adapter's
        // observer and observes the newly created adapter's communicator.
        adUpsertImagesSettingsListAdapter.communicatorViewModel.rotationFinishedMutableLiveData.observe(viewLifecycleOwner) {
            try {
                // `first` is the list index and `second` the new angle in degrees, stored into the
                // map that the back action passes out.
                rotationMap.put(it.first, it.second)
            } catch (e: IndexOutOfBoundsException){
                Log.d("DEV_TAG", "AdUpsertImageSettingsFragment O16 e : $e")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "O16")
                crashlytics.recordException(e)
            }
        }
    }
}
