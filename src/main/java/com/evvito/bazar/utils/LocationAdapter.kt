/*
 * Shows locations in a RecyclerView and tracks which rows the user has chosen, in single- or
 * multiple-choice mode. Each bound row keeps a choice flag and its icon view, keyed by adapter
 * position. A tap reports the location to communicatorViewModel through addLocation or
 * removeLocation, then flips the flag. Rows found in chosenLocationsSerializableList start out
 * marked, and the communicator's clear trigger unmarks every row. setIcon turns each flag into an
 * icon image, size and visibility.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationStageTypeEnum
import com.evvito.bazar.viewCommunicators.LocationAdapterCommunicatorViewModel
import com.evvito.bazar.viewModel.DictionaryViewModel

class LocationAdapter(
    private val context: Context,
    private val type: LocationStageTypeEnum,
    val list: ArrayList<LocationSerializable>,
    private val chosenLocationsSerializableList: ArrayList<LocationSerializable>,
    private val isMultipleChoice: Boolean
) :
    RecyclerView.Adapter<LocationAdapter.LocationViewHolder>() {

    private val positionToChoiceMap = linkedMapOf<Int, Boolean>()
    /**
     * Has the same keys as positionToChoiceMap because onBindViewHolder adds and removes both
     * together. That is why the !! lookups in clearChoices and singularChoiceChecker find an icon
     * for each flagged position.
     */
    private val positionToImageViewMap = linkedMapOf<Int, ImageView>()

    val communicatorViewModel = LocationAdapterCommunicatorViewModel()
    private var dictionaryViewModel: DictionaryViewModel

    init {
        // The cast requires context to be a LifecycleOwner, such as an activity, and the observer
        // stops with that owner.
        communicatorViewModel.triggerClearMutableLiveData.observe(context as LifecycleOwner)
        {
            clearChoices()
        }
        dictionaryViewModel = DictionaryViewModel(context)
    }

    class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.location_list_item, parent, false)
        return LocationViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val locationSerializable = list[position]
        val view = holder.itemView
        // Every bind starts the row unchosen, and only the preselection check at the end marks it
        // again. A rebound row therefore reflects chosenLocationsSerializableList, not earlier
        // taps on it.
        positionToChoiceMap[position] = false
        val locationTitle = view.findViewById<TextView>(R.id.tv_location_list_item_title)
        locationTitle.text = locationSerializable.title
        val locationIcon = view.findViewById<ImageView>(R.id.iv_location_list_item_icon)
        // The flag was just set to false, so outside the MAIN stage the icon starts hidden until
        // the row is chosen.
        if (type != LocationStageTypeEnum.MAIN) {
            if (positionToChoiceMap[position] == false) {
                locationIcon.visibility = View.GONE
            }
        } else {
            setIcon(locationIcon, false)
        }
        // A recycled holder brings the same ImageView under a new position. Dropping the old
        // position's entries stops later loops from redrawing an icon that now belongs to another
        // row.
        positionToImageViewMap.filter { (key, value) -> key != position && value === locationIcon }
            .keys.forEach { stalePosition ->
                positionToImageViewMap.remove(stalePosition)
                positionToChoiceMap.remove(stalePosition)
            }
        positionToImageViewMap[position] = locationIcon
        view.setOnClickListener {
            // In multiple-choice mode, an unchosen row is added and toggled on, and a chosen row
            // is removed and toggled off. In single-choice mode the location is always added, and
            // singularChoiceChecker first unmarks every chosen row, this one included. The toggle
            // below then leaves only this row chosen.
            if (positionToChoiceMap[position] == false || !isMultipleChoice) {
                communicatorViewModel.addLocation(locationSerializable)
                singularChoiceChecker()
            }
            if (positionToChoiceMap[position] == true && isMultipleChoice) {
                communicatorViewModel.removeLocation(locationSerializable)
            }
            positionToChoiceMap.replace(position, !positionToChoiceMap[position]!!)
            setIcon(locationIcon, positionToChoiceMap[position]!!)
        }
        if (chosenLocationsSerializableList.contains(locationSerializable)) {
            positionToChoiceMap.replace(position, !positionToChoiceMap[position]!!)
            setIcon(locationIcon, positionToChoiceMap[position]!!)
        }
        // a single chosen Sofia city location also marks the Sofia item
        else if(chosenLocationsSerializableList.isNotEmpty()
            && chosenLocationsSerializableList.size == 1
            && chosenLocationsSerializableList.first().id==dictionaryViewModel.SOFIA_CITY_IDENTIFIER
            && locationSerializable.id==dictionaryViewModel.SOFIA_CITY_IDENTIFIER
        ){
            positionToChoiceMap.replace(position, !positionToChoiceMap[position]!!)
            setIcon(locationIcon, positionToChoiceMap[position]!!)
        }
    }

    /**
     * Unmarks every chosen row and redraws its icon. replace on an existing key is not a
     * structural change, so calling it inside forEach does not break the iteration.
     */
    private fun clearChoices() {
        positionToChoiceMap.forEach { entry ->
            val positionKey = entry.key
            val positionKeyChoice = entry.value
            if (positionKeyChoice) {
                positionToChoiceMap.replace(positionKey, !positionToChoiceMap[positionKey]!!)
                setIcon(
                    positionToImageViewMap[positionKey]!!,
                    positionToChoiceMap[positionKey]!!
                )
            }
        }
    }

    /**
     * Does the same unmarking as clearChoices, but only in single-choice mode, before the tapped
     * row is toggled on.
     */
    private fun singularChoiceChecker() {
        if (!isMultipleChoice) {
            positionToChoiceMap.forEach { entry ->
                val positionKey = entry.key
                val positionKeyChoice = entry.value
                if (positionKeyChoice) {
                    positionToChoiceMap.replace(positionKey, !positionToChoiceMap[positionKey]!!)
                    setIcon(
                        positionToImageViewMap[positionKey]!!,
                        positionToChoiceMap[positionKey]!!
                    )
                }
            }
        }
    }

    /**
     * Chosen rows get the tick at 35dp, and others get the arrow at 20dp. On a screen with density
     * 2.0 that is 70 or 40 pixels square. An unchosen icon stays visible only in the MAIN stage.
     */
    private fun setIcon(imageView: ImageView, status: Boolean) {
        imageView.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (status) R.drawable.ic_tick_orange_2 else R.drawable.ic_right_arrow_gray
            )
        )
        imageView.visibility = if (status) View.VISIBLE else {
            if (type == LocationStageTypeEnum.MAIN) View.VISIBLE else View.GONE
        }
        /*size depending on state*/
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            if (status) 35f else 20f,
            context.resources.displayMetrics
        ).toInt()
        imageView.layoutParams.height = height
        imageView.layoutParams.width = height
        imageView.requestLayout()
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
