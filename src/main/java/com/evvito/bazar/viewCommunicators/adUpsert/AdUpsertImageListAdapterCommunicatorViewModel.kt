/*
 * Lets the image list adapter ask for new images or open image settings for one position, passing
 * the image list and a rotation map.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.ArrayList
import java.util.HashMap

import kotlin.Triple

class AdUpsertImageListAdapterCommunicatorViewModel : ViewModel() {


    val triggerAdditionOfNewImagesMutableLiveData = MutableLiveData<Boolean>()
    fun triggerAdditionOfNewImages() {
        triggerAdditionOfNewImagesMutableLiveData.value = true
    }


    val showImageSettingsMutableLiveData = MutableLiveData<Triple<ArrayList<String>, HashMap<Int, Int>, Int>>()
    fun showImagesSettings(list: ArrayList<String>, rotationMap: HashMap<Int, Int>, position: Int) {
        // The list and map are held by reference, so later edits by the sender show in what
        // observers read.
        showImageSettingsMutableLiveData.value = Triple(list, rotationMap, position)
    }
}
