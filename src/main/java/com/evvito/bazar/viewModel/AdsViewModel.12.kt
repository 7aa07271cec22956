package com.evvito.bazar.viewModel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.entity.adDetails.SecondaryContentSerializable
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class AdsViewModel(application: Application) : AndroidViewModel(application) {

    private val crud = CRUD(application.baseContext)
    private val loginTokenIO = LoginTokenIO(application.baseContext)
    private val guestTokenIO = GuestTokenIO(application.baseContext)
    private val cdnUrlBuilder = CDNUrlBuilder()

    private val secondaryInformationResponseMutableListDataSerializable: MutableLiveData<Pair<Pair<SecondaryContentSerializable?, Int>?, String?>?> = MutableLiveData<Pair<Pair<SecondaryContentSerializable?, Int>?, String?>?>()

    /* ################################################ Rest calls ################################################ */
    /* ##### Get secondary content for ad ##### */
    fun getSecondaryInformation(id: Int, position: Int) {
        val token: Pair<CRUDTokenTypeEnum, String>? = if(loginTokenIO.isLoggedIn()) Pair<CRUDTokenTypeEnum, String>(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()
        ) else if(guestTokenIO.isGuest()) Pair(
            CRUDTokenTypeEnum.GUEST,
            guestTokenIO.read()
        ) else null

        val endpoint: String = "/api/v3_2_0/publications/$id/secondary_information"

        crud.read(endpoint, token, null, null, { success, error ->
            fun getSecondaryContentFromAdsResponseSecondaryInfo(obj: JSONObject?, userDataObject: UserDataSerializable?): SecondaryContentSerializable {
                val cityName: String? = if(!obj!!.isNull("cityName")) obj.getString("cityName") else null

                // Insertion order of the parameters is kept for display
                val pList: LinkedHashMap<String, String> = linkedMapOf()
                if(!obj.isNull("parameters")) {
                    try {
                        val parameters: JSONObject = obj.getJSONObject("parameters")
                        val parametersKeys: MutableIterator<String> = parameters.keys()
                        while (parametersKeys.hasNext()) {
                            val key: String = parametersKeys.next()
                            if("autodata" != key) {
                                var tmpValue: String = parameters[key].toString()
                                if (!listOf("false", "Не", "null").contains(tmpValue)) {
                                    if ("Тип сделка" == key && !cityName.isNullOrEmpty())
                                        tmpValue += " Стая в $cityName"

                                    pList[key] = tmpValue
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "getById A01-01 e : $ex")

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38-01")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.read())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.read())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")
                            this.log("Response adResponseObject: $obj")

                            this.recordException(ex)
                        }
                    }
                }

                val appliedServices: ArrayList<String> = arrayListOf()
                val appliedServicesArray: JSONArray = obj.getJSONArray("appliedServices")
                for(i in 0 until appliedServicesArray.length()) appliedServices.add(appliedServicesArray.get(i) as String)

                var coordinates: Pair<Double, Double>? = null
                if(!obj.isNull("locationCoordinates")) {
                    val coordinatesObj: JSONObject = obj.getJSONObject("locationCoordinates")
                    if(!coordinatesObj.isNull("latitude") && !coordinatesObj.isNull("longitude"))
                        coordinates = Pair(coordinatesObj.getDouble("latitude"), coordinatesObj.getDouble("longitude"))
                }

                val description: String = obj.getString("description")
                val isDeliveryAllowed: Boolean = obj.getBoolean("deliveryAllowed")
                val views: Int = obj.getInt("views")
                val location: String = obj.getString("location")
                val videoLink: String? = if(!obj.isNull("youtubeVideo")) obj.getString("youtubeVideo") else null
                val isPremium: Boolean = obj.getBoolean("isPremium")

                return SecondaryContentSerializable(description, pList, isDeliveryAllowed, views, appliedServices, location, coordinates, videoLink, isPremium, userDataObject)
            }

            when {
                success != null -> {
                    try {
                        val response: JSONObject = success.nextValue() as JSONObject
                        val user: UserDataSerializable? = when {
                            !response.isNull("user") -> {
                                val userObject: JSONObject = response.getJSONObject("user")

                                val rating: Int? = if(!userObject.isNull("rating")) userObject.getInt("rating") else 0
                                val citySlug: String? = if(!userObject.isNull("city")) userObject.getString("city") else null
                                val companyId: Int? = if(!userObject.isNull("subscriptionId")) userObject.getInt("subscriptionId") else null
                                val website: String? = if(!userObject.isNull("website")) userObject.getString("website") else null

                                val phone: String? = when {
                                    !userObject.isNull("telephone") -> if(userObject.getString("telephone").isNotEmpty()) userObject.getString("telephone") else null
                                    else -> null
                                }

                                UserDataSerializable(
                                    userObject.getInt("id"),
                                    userObject.getString("title"),
                                    userObject.getBoolean("isPremium"),
                                    cdnUrlBuilder.build(userObject.getString("avatar")),
                                    cdnUrlBuilder.build(userObject.getString("cover")),
                                    userObject.getBoolean("isOnline"),
                                    phone,
                                    null,
                                    website,
                                    null,
                                    rating,
                                    if(!userObject.isNull("lastPresence")) userObject.getString("lastPresence") else null,
                                    if(!userObject.isNull("createdAt")) userObject.getString("createdAt") else null,
                                    userObject.getInt("adsCount"),
                                    userObject.getBoolean("isMakingDeliveries"),
                                    userObject.getBoolean("isRespondingFast"),
                                    companyId,
                                    false,
                                    null,
                                    citySlug
                                )
                            }
                            else -> null
                        }

                        val secondaryContent: SecondaryContentSerializable = getSecondaryContentFromAdsResponseSecondaryInfo(response.getJSONObject("ad"), user)

                        secondaryInformationResponseMutableListDataSerializable.postValue(Pair(Pair(secondaryContent, position), null))
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "getSecondaryInformation A38 e : $ex")
                        secondaryInformationResponseMutableListDataSerializable.postValue(Pair(null,  "Вътрешна грешка [КОД A38]"))

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.read())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.read())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")

                            this.recordException(ex)
                        }
                    }
                }
                error != null -> {
                    try {
                        secondaryInformationResponseMutableListDataSerializable.postValue(Pair(null, (error.nextValue() as JSONObject).getString("message")))
                    } catch (ex: Exception) {
                        Log.d("DEVTAG", "getSecondaryInformation A38 e : $ex")
                        secondaryInformationResponseMutableListDataSerializable.postValue(Pair(null,  "Вътрешна грешка [КОД A38]"))

                        FirebaseCrashlytics.getInstance().apply {
                            this.setCustomKey("app_error_code", "A38")

                            this.setCustomKey("app_logged_user_token", loginTokenIO.read())
                            this.setCustomKey("app_guest_user_token", guestTokenIO.read())

                            this.setCustomKey("request_slug", "/api/v3_2_0/publications/$id/secondary_information")

                            this.log("Input Parameters: id $id")

                            this.log("Response success: $success")
                            this.log("Response error: $error")

                            this.recordException(ex)
                        }
                    }
                }
            }
        })
    }
}
