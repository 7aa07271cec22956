/*
 * Keeps a guest's recent location searches as a JSON list in a private file, newest first and
 * capped at three entries. write turns a province or city, plus its chosen sub-locations, into one
 * record holding a display title and id fields. It then prepends that record to what read returns,
 * trims the list and rewrites the whole file. extract maps the stored records to
 * LastSearchedLocationData, and delete drops the history. Every write reads the full file first,
 * so a file that will not decode makes both write and extract throw.
 */
package com.evvito.bazar.repository.storage

import android.content.Context
import com.evvito.bazar.entity.LastSearchedLocationData
import com.evvito.bazar.entity.LastSearchedLocationGuestDataSerializable
import com.evvito.bazar.entity.LocationSerializable
import com.evvito.bazar.entity.LocationTypeEnum
import com.evvito.bazar.viewModel.DictionaryViewModel
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GuestLastSearchedLocationsIO(val context: Context) {
    private val file = File(context.filesDir, "guest-last-searched-locations")
    fun extract(): ArrayList<LastSearchedLocationData> {
        val locationsData = read()
        val lastSearchedLocationsList = arrayListOf<LastSearchedLocationData>()
        for (locationData in locationsData)
            lastSearchedLocationsList.add(
                LastSearchedLocationData(
                    locationData.label,
                    locationData.provinceId,
                    locationData.cityIdInt ?: locationData.cityIdArrayListOfInts,
                    locationData.regionId,
                    locationData.districtId,
                )
            )
        return lastSearchedLocationsList
    }

    private fun read(): ArrayList<LastSearchedLocationGuestDataSerializable> {
        // A missing file yields an empty history; a file that exists must hold a valid JSON list
        // or decoding throws.
        return if (file.exists()) {
            val json = file.readText()
            Json.decodeFromString(json)
        } else
            arrayListOf()
    }

    fun write(locationSerializableDataCombination: Pair<LocationSerializable, ArrayList<LocationSerializable>>) {
        val previousData = read()
        val provinceId = locationSerializableDataCombination.first.id
        val title = arrayListOf(locationSerializableDataCombination.first.title)
        val cityCombination = locationSerializableDataCombination.second
        var cityIdInt: Int? = null
        var cityIdArrayListOfInts: ArrayList<Int>? = null
        var cityIdArrayListOfStrings: ArrayList<String>? = null
        var districtIdArrayListOfInts: ArrayList<Int>? = null
        // For a city, every non-city entry counts as a district; e.g. city 5 'A' with [city 7 'B',
        // district 9 'C'] gives cityIdInt 5, strings ['c_7', 'd_9'], no district list, and title
        // ['A', 'B, C'].
        if (LocationTypeEnum.CITY == locationSerializableDataCombination.first.type) {
            cityIdInt = locationSerializableDataCombination.first.id
            cityIdArrayListOfStrings = arrayListOf()
            districtIdArrayListOfInts = arrayListOf()
            val cityTitles = arrayListOf<String>()
            var districtsOnly = true
            for (combinationEntity in cityCombination) {
                if (LocationTypeEnum.DISTRICT != combinationEntity.type)
                    districtsOnly = false
                if (LocationTypeEnum.CITY == combinationEntity.type)
                    cityIdArrayListOfStrings.add("c_${combinationEntity.id}")
                else {
                    cityIdArrayListOfStrings.add("d_${combinationEntity.id}")
                    districtIdArrayListOfInts.add(combinationEntity.id)
                }
                cityTitles.add(combinationEntity.title)
            }
            // Only one list survives: districts-only keeps the int list, and any other entry keeps
            // the prefixed strings; an empty combination counts as districts-only, so an empty
            // district list is stored.
            if (districtsOnly)
                cityIdArrayListOfStrings = null
            else
                districtIdArrayListOfInts = null
            if (cityTitles.isNotEmpty())
                title.add(
                    cityTitles.joinToString(", ")
                )
        } else {
            val dictionaryViewModel = DictionaryViewModel(context)
            val abroadIdentifier = dictionaryViewModel.ABROAD_IDENTIFIER
            val cityTitles = arrayListOf<String>()
            // A lone entry equal to ABROAD_IDENTIFIER is stored as cityIdInt with only the
            // province title; otherwise only city-typed entries are kept, as ids and titles.
            if (cityCombination.size == 1 && cityCombination[0].id == abroadIdentifier)
                cityIdInt = abroadIdentifier
            else {
                cityIdArrayListOfInts = arrayListOf()
                for (combinationEntity in cityCombination)
                    if (LocationTypeEnum.CITY == combinationEntity.type) {
                        cityIdArrayListOfInts.add(combinationEntity.id)
                        cityTitles.add(combinationEntity.title)
                    }
                if (cityTitles.isNotEmpty())
                    title.add(
                        cityTitles.joinToString(", ")
                    )
            }
        }
        // The new record goes before the older ones and duplicates are not removed, so a repeated
        // search takes another slot.
        val newDataList = listOf(
            LastSearchedLocationGuestDataSerializable(
                title,
                provinceId,
                cityIdInt,
                cityIdArrayListOfInts,
                cityIdArrayListOfStrings,
                districtIdArrayListOfInts,
            )
        )+previousData
        //show max 3
        val newData = if (newDataList.size>3) newDataList.slice(0..2) else newDataList
        // The trimmed list replaces the file contents whole.
        val json = Json.encodeToString(newData)
        file.writeText(json)
    }

    fun delete() = file.delete()
}
