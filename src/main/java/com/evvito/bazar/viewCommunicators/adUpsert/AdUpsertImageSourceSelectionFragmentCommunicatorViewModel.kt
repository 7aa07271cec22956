/*
 * Reports what the image source screen chose, closing or adding images via camera or gallery, each
 * as a separate always-true LiveData.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdUpsertImageSourceSelectionFragmentCommunicatorViewModel : ViewModel() {


    val triggerClosingMutableLiveData = MutableLiveData<Boolean>()
    fun triggerClosing() {
        triggerClosingMutableLiveData.value = true
    }


    /**
     * Each call notifies observers again, since LiveData does not skip a value equal to the
     * current one.
     */
    val triggerAdditionOfNewImagesViaCameraMutableLiveData = MutableLiveData<Boolean>()
    fun triggerAdditionOfNewImageViaCamera() {
        triggerAdditionOfNewImagesViaCameraMutableLiveData.value = true
    }


    val triggerAdditionOfNewImagesViaGalleryMutableLiveData = MutableLiveData<Boolean>()
    fun triggerAdditionOfNewImageViaGallery() {
        triggerAdditionOfNewImagesViaGalleryMutableLiveData.value = true
    }


}
