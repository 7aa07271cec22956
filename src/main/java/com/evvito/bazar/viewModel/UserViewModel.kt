package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CurrentUserSerializable
import com.evvito.bazar.entity.PremiumTextsData
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.entity.help.HelpUsersPremiumStatusData
import com.evvito.bazar.entity.settings.ChangeEmailErrorKeyEnum
import com.evvito.bazar.entity.settings.ChangePasswordErrorKeyEnum
import com.evvito.bazar.entity.settings.NotificationsData
import com.evvito.bazar.entity.settings.ProfileData
import com.evvito.bazar.entity.settings.UpdateProfileErrorKeyEnum
import com.evvito.bazar.entity.stores.StoresListData
import com.evvito.bazar.entity.wallet.InvoiceHistoryData
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingData
import com.evvito.bazar.entity.wallet.StaticPaymentInformationData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO

import org.json.JSONObject
import org.json.JSONTokener

/**
 * Every LiveData here carries a Pair. In registration, the first slot holds the success message
 * and the second holds the error message with its per-field errors. Only one of the two is set in
 * each post.
 */
class UserViewModel(context: Context) : ViewModel() {

    private val crud: CRUD = CRUD(context)
    private val currentUserIO = CurrentUserIO(context.filesDir)
    private val loginTokenIO = LoginTokenIO(context.filesDir)
    private val guestTokenIO = GuestTokenIO(context.filesDir)

    val registrationResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    val confirmRegistrationMutableData = MutableLiveData<Pair<String?, String?>>()
    val currentUserResponseMutableSerializable = MutableLiveData<Pair<CurrentUserSerializable?, String?>>()

    val userEmailRevealResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val forgottenPasswordResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val changeForgottenPasswordResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    val walletAmountResponseMutableData = MutableLiveData<Pair<Double?, String?>>()
    val premiumTextsResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<PremiumTextsData>?, Int?>?, String?>>()

    val activatePremiumResponseMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val premiumStatusResponseMutableData = MutableLiveData<Pair<HelpUsersPremiumStatusData?, String?>>()
    val togglePremiumAutoRenewResponseMutableData = MutableLiveData<Pair<Boolean?, String?>>()

    val changePasswordResponseMutableData = MutableLiveData<Pair<Pair<String?, String?>?, Pair<String, ArrayList<Pair<ChangePasswordErrorKeyEnum, String>>>?>>()
    val changeEmailResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<ChangeEmailErrorKeyEnum, String>>>?>>()
    val viewNotificationsResponseMutableData = MutableLiveData<Pair<NotificationsData?, String?>>()
    val updateNotificationsResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val profileDataMutableData = MutableLiveData<Pair<ProfileData?, String?>>()
    val isAllowedToChangeDomainMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val isAllowedToChangeTypeMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val updateProfileResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>>?>>()

    val deactivateProfileResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val deleteProfileResponseMutableData = MutableLiveData<Pair<String?, String?>>()

    val telephoneRequestMutableData = MutableLiveData<Pair<String?, String?>>()
    val telephoneConfirmationMutableData = MutableLiveData<Pair<String?, String?>>()

    val userDataResponseMutableDataSerializable = MutableLiveData<Pair<UserDataSerializable?, String?>>()
    val topStoresResponseMutableData = MutableLiveData<Pair<ArrayList<StoresListData>?, String?>>()
    val topStoresCountResponseMutableData = MutableLiveData<Pair<Pair<Int?, String?>?, String?>>()
    val walletHistoryResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<InvoiceHistoryData>?, ArrayList<InvoiceHistoryWaitingData>?>?, String?>>()
    val walletStaticPaymentInformationMutableData = MutableLiveData<Pair<StaticPaymentInformationData?, String?>>()

    val activateOnlineStatusMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val deactivateOnlineStatusMutableData = MutableLiveData<Pair<Boolean?, String?>>()

    val confirmChangeEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    val confirmDeletionMutableData = MutableLiveData<Pair<String?, String?>>()
    val reactivateMutableData = MutableLiveData<Pair<String?, String?>>()
    val confirmReactivateMutableData = MutableLiveData<Pair<String?, String?>>()

    val reconfirmEmailCheckerMutableData = MutableLiveData<Pair<Triple<Boolean, Boolean, String>?, String?>>()
    val reconfirmEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    val reconfirmEmailConfirmationMutableData = MutableLiveData<Pair<String?, String?>>()
    val allowEmailChangeMutableData = MutableLiveData<Pair<Pair<Boolean?, String?>?, String?>>()
    val cancelEmailChangeRequestsMutableData = MutableLiveData<Pair<String?, String?>>()

    val generateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()
    val genericLogicGenerateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()
    val bottomNavigationMenuGenerateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()

    val registerPushNotificationMutableData = MutableLiveData<Pair<String?, String?>>()
    val deregisterPushNotificationMutableData = MutableLiveData<Pair<String?, String?>>()


    /**
     * Прави заявка за регистрация за акаунт. Записва данни, които ни върне API-то.
     */
    fun registration(email: String, password: String, password_repeat: String, terms_and_conditions: Boolean) {
        // Handles both outcomes. A non-null response takes priority. If both arguments are null,
        // nothing is posted and observers get no update.
        val response_401 = fun (response: JSONTokener?, response_error: JSONTokener?) {
            try{
                if(response != null){
                    // The cast fails if the body is not a JSON object, and getString throws if
                    // "message" is absent. Both errors fall through to the U01 catch below.
                    val responseJsonTokener = response.nextValue() as JSONObject

                    // postValue can be called from any thread. Several posts made before the main
                    // thread runs deliver only the last one.
                    registrationResponseMutableData.postValue(
                        Pair(
                            responseJsonTokener.getString("message"),
                            null
                        )
                    )
                }else if(response_error != null){
                    val responseJsonTokener = response_error.nextValue() as JSONObject
                    val message = responseJsonTokener.getString("message")
                    var errors : ArrayList<Pair<String, String>> = ArrayList()

                    // isNull is true for both a missing key and a JSON null. Either way errors
                    // stays an empty list instead of throwing.
                    if(!responseJsonTokener.isNull("errors")) {
                        val errorsJsonObject = responseJsonTokener.getJSONObject("errors")
                        val keys2 = errorsJsonObject.keys()
                        while (keys2.hasNext()) {
                            val errorKey = keys2.next()
                            // Non-string values are kept as their JSON text. For example,
                            // {"email":["taken"]} becomes Pair("email", "[\"taken\"]").
                            val errorValue = errorsJsonObject.get(errorKey).toString()
                            errors.add(Pair(errorKey, errorValue))
                        }
                    }

                    registrationResponseMutableData.postValue(
                        Pair(
                            null,
                            Pair(message, errors)
                        )
                    )
                }
            }catch(e: Exception){
                Log.d("DEVLOG", "registration U01 e : " + e)

                // The error slot keeps the same shape as a server error: a message plus an empty
                // list. Observers can therefore use one branch for both.
                registrationResponseMutableData.postValue(
                    Pair(
                        null, Pair("Вътрешна грешка [КОД U01]", ArrayList())
                    )
                )


                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U01")
                // Only whether a token exists is reported, never the token itself.
                FirebaseCrashlytics.getInstance().setCustomKey("app_logged_user_token", loginTokenIO.read() != null)
                // The guest token is reported as presence only, like the login token above.
                FirebaseCrashlytics.getInstance().setCustomKey("app_guest_user_token", guestTokenIO.read() != null)
                // This must match the path passed to crud.create below, so crash reports point at
                // the right request.
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/register")
                // The raw tokeners are logged so the failing body can be inspected alongside the
                // exception.
                FirebaseCrashlytics.getInstance().log("Response success: " + response)
                FirebaseCrashlytics.getInstance().log("Response error: " + response_error)
                FirebaseCrashlytics.getInstance().recordException(e)

            }
        }

        /** Параметри за заявката, която ще изпратим. */
        val parameters = JSONObject()
        parameters.put("email", email)
        parameters.put("password", password)
        parameters.put("password_repeat", password_repeat)
        // Sent as a JSON boolean, not as a string.
        parameters.put("terms_and_conditions", terms_and_conditions)

        // Правим заявка до сървъра.
        crud.create("/api/v3/users/register", null, null, null, parameters, response_401)

    }

}
