package com.evvito.bazar.viewModel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import com.evvito.bazar.entity.AdActivationCheckupData
import com.evvito.bazar.entity.AdPromotionCheckupData
import com.evvito.bazar.entity.AdRenewCheckupData
import com.evvito.bazar.entity.AdStatisticsData
import com.evvito.bazar.entity.GenericAdListData
import com.evvito.bazar.entity.NavigationData
import com.evvito.bazar.entity.SealedAdValueData
import com.evvito.bazar.entity.adDetails.AdDataSerializable
import com.evvito.bazar.entity.adDetails.SecondaryContentSerializable
import com.evvito.bazar.entity.adUpsert.AdUpsertResponseData
import com.evvito.bazar.entity.adUpsert.SMSCodesData
import com.evvito.bazar.entity.myAds.MyAdsCountData
import com.evvito.bazar.entity.myAds.MyAdsFiltersCategoriesData
import com.evvito.bazar.entity.myAds.MyAdsListData
import com.evvito.bazar.entity.myAds.MyAdsRefusedReasonsData
import com.evvito.bazar.entity.search.SearchMapsData
import com.evvito.bazar.entity.search.SearchResultData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import com.evvito.bazar.utils.ViewModelUtilities

// Sets up the network and storage helpers and the LiveData holders that the ad screens observe.
class AdsViewModel(
    context: Context
) {
    // CRUD instance
    private val crud = CRUD(context)

     // utilities instance
    private val viewModelUtilities = ViewModelUtilities()

    /**
     * Both token stores get the app's private files directory. Being internal, they and the URL
     * builder can be reached from anywhere in this module.
     */
    internal val loginTokenIO = LoginTokenIO(context.filesDir)
    internal val guestTokenIO = GuestTokenIO(context.filesDir)
    internal val cdnUrlBuilder = CDNUrlBuilder()


    // UI mutable Live data
    val getByIdMutableListDataSerializable = MutableLiveData<Pair<AdDataSerializable, String>>()
    /**
     * Each holder starts with no value, so observers are not called until a value is set. Neither
     * element of a pair can be null, so a String must be sent with every payload.
     */
    val userAdsCountResponseMutableData = MutableLiveData<Pair<MyAdsCountData, String>>()
    val userAdsWithParamsResponseMutableData = MutableLiveData<Pair<ArrayList<MyAdsListData>, String>>()
    val myAdResponseMutableData = MutableLiveData<Pair<HashMap<String, SealedAdValueData<*>>, String>>()
    val viewMyAdSMSCodeResponseMutableData = MutableLiveData<Pair<SMSCodesData, String>>()
    /**
     * The payload is itself a pair with an Int, so observers unpack two levels before reaching the
     * list.
     */
    val similarAdsResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<GenericAdListData>, Int>, String>>()
    /**
     * Unlike the other holders, the second element is a Pair of String and Int rather than a plain
     * String. The first element holds two lists and an Int.
     */
    val userAdsResponseMutableData = MutableLiveData<Pair<Triple<ArrayList<GenericAdListData>, ArrayList<GenericAdListData>,Int>, Pair<String, Int>>>()
    val archiveAdResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val adPhoneRevealResponseMutableData = MutableLiveData<Pair<String, String>>()
    val salesFeedbackResponseMutableData = MutableLiveData<Pair<ArrayList<GenericAdListData>, String>>()
    val reportResponseMutableData = MutableLiveData<Pair<String, String>>()
    val userAdsFiltersCategoriesResponseMutableData = MutableLiveData<Pair<ArrayList<MyAdsFiltersCategoriesData>, String>>()
    /**
     * Creation and update use the same shape: a response plus a String and a list of String pairs.
     * Observers of both can share one handler.
     */
    val creationResponseMutableData = MutableLiveData<Pair<AdUpsertResponseData, Pair<String, ArrayList<Pair<String, String>>>>>()
    val updateResponseMutableData = MutableLiveData<Pair<AdUpsertResponseData, Pair<String, ArrayList<Pair<String, String>>>>>()
    val renewAdCheckupResponseMutableData = MutableLiveData<Pair<AdRenewCheckupData, String>>()
    val renewAdResponseMutableData = MutableLiveData<Pair<String, String>>()
    val promoteAdCheckupResponseMutableData = MutableLiveData<Pair<AdPromotionCheckupData, String>>()
    val promoteAdResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val adStatisticsResponseMutableData = MutableLiveData<Pair<AdStatisticsData, String>>()
    val deleteAdResponseMutableData = MutableLiveData<Pair<String, String>>()
    val activateAdCheckupResponseMutableData = MutableLiveData<Pair<AdActivationCheckupData, String>>()
    val batchDeleteResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val batchActivateResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val batchArchiveResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val batchRenewResponseMutableData = MutableLiveData<Pair<Boolean, String>>()
    val activateAdResponseMutableData = MutableLiveData<Pair<String, String>>()
    /**
     * A Boolean travels beside the result list inside the first element.
     */
    val searchResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<SearchResultData>, Boolean>, String>>()
    val searchCountResponseMutableData = MutableLiveData<Pair<Int, String>>()
    val searchNavigationResponseMutableData = MutableLiveData<Pair<ArrayList<NavigationData>, String>>()
    val refusedAdReasonMutableData = MutableLiveData<Pair<MyAdsRefusedReasonsData, String>>()
    val searchMapsDataMutableData = MutableLiveData<Pair<SearchMapsData, String>>()
    val togglePremiumMutableData = MutableLiveData<Pair<String, String>>()
    val viewMyActiveAdsCountMutableData = MutableLiveData<Pair<Int, String>>()
    val adIncrementViewsResponseMutableData = MutableLiveData<Pair<String, String>>()
    /**
     * The secondary content comes paired with an Int, then wrapped with the String like the other
     * holders.
     */
    val secondaryInformationResponseMutableListDataSerializable = MutableLiveData<Pair<Pair<SecondaryContentSerializable, Int>, String>>()
}
