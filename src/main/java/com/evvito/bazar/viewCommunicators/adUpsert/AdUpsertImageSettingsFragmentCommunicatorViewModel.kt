/*
 * Returns an edited image list and rotation map from the image settings screen as one pair; both
 * collections are passed by reference, not copied.
 */
package com.evvito.bazar.viewCommunicators.adUpsert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.util.ArrayList
import java.util.HashMap

import kotlin.Pair

class AdUpsertImageSettingsFragmentCommunicatorViewModel : ViewModel() {


    val applyNewRulesMutableLiveData =
        MutableLiveData<Pair<ArrayList<String>, HashMap<Int, Int>>>()
    fun applyNewRules(list: ArrayList<String>, rotationMap: HashMap<Int, Int>) {
        applyNewRulesMutableLiveData.value = Pair(list, rotationMap)
    }
}
