/*
 * Wraps the user-account endpoints of the app's server in one Android ViewModel. Each public
 * method builds its query or body JSONObject, attaches a USER or GUEST bearer token from the
 * file-backed token stores when one is present, and hands the request to the shared CRUD client.
 * Most methods then parse the JSON reply in a lambda. Nothing is returned to the caller: results
 * are posted as a Pair to the MutableLiveData field for that call, which screens observe.
 * Malformed replies are caught, replaced by a fixed internal-error text carrying a per-method
 * code, and reported to Firebase Crashlytics. currentUser() fills an on-disk user cache and
 * activatePremium() clears it, so the order of those calls decides whether the server is asked.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.entity.CurrentUserSerializable
import com.evvito.bazar.entity.PremiumTextsData
import com.evvito.bazar.entity.UserDataSerializable
import com.evvito.bazar.entity.help.HelpUsersPremiumStatusData
import com.evvito.bazar.entity.settings.ChangeEmailErrorKeyEnum
import com.evvito.bazar.entity.settings.ChangePasswordErrorKeyEnum
import com.evvito.bazar.entity.settings.NotificationsData
import com.evvito.bazar.entity.settings.ProfileData
import com.evvito.bazar.entity.settings.UpdateProfileErrorKeyEnum
import com.evvito.bazar.entity.settings.UserTypeEnum
import com.evvito.bazar.entity.stores.StoresListData
import com.evvito.bazar.entity.wallet.InvoiceHistoryData
import com.evvito.bazar.entity.wallet.InvoiceHistoryStatusEnum
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingData
import com.evvito.bazar.entity.wallet.InvoiceHistoryWaitingLabelEnum
import com.evvito.bazar.entity.wallet.StaticPaymentInformationData
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.CDNUrlBuilder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The Context is used only during construction, to build the CRUD client and to point the three
 * stores at filesDir. It is a plain constructor parameter, not a property, so the view model does
 * not hold on to it afterwards. Each instance creates its own client and store objects.
 */
class UserViewModel(context: Context) : ViewModel() {

    /**
     * Every request in this class goes through this one client. In the calls below, the second
     * argument is the optional token pair. read and delete take query parameters in their fourth
     * argument. update takes query parameters fourth, as in confirmRegistration, and a JSON body
     * fifth, as in changePassword. create takes its body fifth. The callbacks read the success
     * tokener first and look at the error tokener only when success is null.
     */
    private val crud: CRUD = CRUD(context)
    /**
     * Disk cache of the signed-in user's CurrentUserSerializable. currentUser() posts it without a
     * request whenever exists() is true and writes it after a fetch. activatePremium() deletes it
     * after a successful activation.
     */
    private val currentUserIO = CurrentUserIO(context.filesDir)
    /**
     * Source of the user bearer token. isLoggedIn() decides whether a (USER, token) pair is
     * attached to a request, and read() supplies the token. Crash reports record only whether a
     * token is present.
     */
    private val loginTokenIO = LoginTokenIO(context.filesDir)
    /**
     * Guest token store. It supplies the GUEST token pair in the guest branches of getUserById and
     * topStores. Elsewhere it is only queried for presence, when crash keys are filled in.
     */
    private val guestTokenIO = GuestTokenIO(context.filesDir)

    /**
     * Registration outcome. The first slot holds the server's success message. The second holds
     * the error message together with field errors as (JSON key, value text). Exactly one side is
     * set per post. The internal-error case posts an empty list rather than null, so observers can
     * iterate the list without a null check.
     */
    val registrationResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    /**
     * (success message, error message) for confirmRegistration. Many two-string fields below use
     * the same shape, with exactly one side non-null in each post.
     */
    val confirmRegistrationMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Carries either the user from the disk cache or the freshly fetched one, or else an error
     * message. The value does not say which source supplied the user.
     */
    val currentUserResponseMutableSerializable = MutableLiveData<Pair<CurrentUserSerializable?, String?>>()

    val userEmailRevealResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val forgottenPasswordResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Same shape as registrationResponseMutableData: a success message, or an error message with
     * (key, text) pairs built from the reply's errors object.
     */
    val changeForgottenPasswordResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<String, String>>>?>>()
    /**
     * The wallet balance parsed with getDouble, or an error message. A null amount means the
     * request or its parsing failed, not that the balance is zero.
     */
    val walletAmountResponseMutableData = MutableLiveData<Pair<Double?, String?>>()
    /**
     * The inner pair holds the parsed premium entries and the premiumPrice integer. The outer
     * second slot carries the server message on success as well as on failure. So a non-null
     * message does not signal an error; an inner pair of (null, null) does.
     */
    val premiumTextsResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<PremiumTextsData>?, Int?>, String?>>()

    /**
     * True only when the activation request returned a success body. It is false for server errors
     * and for the internal-error case. The message slot is filled in every case.
     */
    val activatePremiumResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()
    /**
     * Parsed premium status, or an error message. A null first slot means the status could not be
     * read, not that the user lacks premium.
     */
    val premiumStatusResponseMutableData = MutableLiveData<Pair<HelpUsersPremiumStatusData?, String?>>()
    /**
     * Same Boolean-plus-message contract as activatePremiumResponseMutableData: true only for a
     * success body, false otherwise, message always present.
     */
    val togglePremiumAutoRenewResponseMutableData = MutableLiveData<Pair<Boolean, String?>>()

    /**
     * The success side is (message, token) read from the reply. The failure side is (message,
     * field errors). Error keys are mapped through ChangePasswordErrorKeyEnum.getEnumByString. The
     * error text is nullable in the type, but the parser always supplies a string.
     */
    val changePasswordResponseMutableData = MutableLiveData<Pair<Pair<String, String?>?, Pair<String, ArrayList<Pair<ChangePasswordErrorKeyEnum, String?>>>?>>()
    /**
     * Used by changeEmail. It has the same success-or-errors shape as the password field above,
     * with ChangeEmailErrorKeyEnum keys and non-null error texts.
     */
    val changeEmailResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<ChangeEmailErrorKeyEnum, String>>>?>>()
    /**
     * Thirteen notification switches read by viewNotifications, or an error message.
     */
    val viewNotificationsResponseMutableData = MutableLiveData<Pair<NotificationsData?, String?>>()
    val updateNotificationsResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Profile settings parsed by getProfile, or an error message. Several ProfileData fields may
     * themselves be null when the server sends JSON null.
     */
    val profileDataMutableData = MutableLiveData<Pair<ProfileData?, String?>>()
    /**
     * The allowed flag comes from the checker endpoint's status field. A null first slot means the
     * check itself failed, not that a change is refused.
     */
    val isAllowedToChangeDomainMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val isAllowedToChangeTypeMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    /**
     * Used by updateProfile. It holds a success message, or a message with field errors keyed by
     * UpdateProfileErrorKeyEnum.
     */
    val updateProfileResponseMutableData = MutableLiveData<Pair<String?, Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>>?>>()

    /**
     * Result of deactivateProfile. deleteProfileResponseMutableData below uses the same two-string
     * shape for deleteProfile.
     */
    val deactivateProfileResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val deleteProfileResponseMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Results of telephoneRequest and telephoneConfirmation, each as (success message, error
     * message).
     */
    val telephoneRequestMutableData = MutableLiveData<Pair<String?, String?>>()
    val telephoneConfirmationMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Result of getUserById. Both the logged-in branch and the guest branch post here, so an
     * observer cannot tell which token was used.
     */
    val userDataResponseMutableDataSerializable = MutableLiveData<Pair<UserDataSerializable?, String?>>()
    /**
     * Each topStores call replaces the previous value rather than appending to it. Any
     * accumulation across pages has to happen in the observer.
     */
    val topStoresResponseMutableData = MutableLiveData<Pair<ArrayList<StoresListData>?, String?>>()
    /**
     * The inner pair is (count, category) on success. On failure it is (null, null), and the error
     * goes in the outer second slot.
     */
    val topStoresCountResponseMutableData = MutableLiveData<Pair<Pair<Int?, String?>, String?>>()
    /**
     * The inner pair is (settled history entries, pending entries), in that order. Whenever the
     * pair is present, both lists are non-null, though either may be empty.
     */
    val walletHistoryResponseMutableData = MutableLiveData<Pair<Pair<ArrayList<InvoiceHistoryData>, ArrayList<InvoiceHistoryWaitingData>>?, String?>>()
    /**
     * Bank, ATM and cash-desk payment details from staticPaymentInformation, or an error message.
     */
    val walletStaticPaymentInformationMutableData = MutableLiveData<Pair<StaticPaymentInformationData?, String?>>()

    /**
     * Status flag from the activate endpoint, or an error. deactivateOnlineStatusMutableData below
     * has the same shape for its own endpoint.
     */
    val activateOnlineStatusMutableData = MutableLiveData<Pair<Boolean?, String?>>()
    val deactivateOnlineStatusMutableData = MutableLiveData<Pair<Boolean?, String?>>()

    /**
     * Each of these four fields receives (success message, error message) from the like-named
     * confirmation or reactivation call. confirmReactivateMutableData is filled by
     * confirmReactivation.
     */
    val confirmChangeEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    val confirmDeletionMutableData = MutableLiveData<Pair<String?, String?>>()
    val reactivateMutableData = MutableLiveData<Pair<String?, String?>>()
    val confirmReactivateMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * The Triple is (toDisplay, isDelayAllowed, formattedDeadline), in that order, as read by
     * reconfirmEmailChecker.
     */
    val reconfirmEmailCheckerMutableData = MutableLiveData<Pair<Triple<Boolean, Boolean, String>?, String?>>()
    val reconfirmEmailMutableData = MutableLiveData<Pair<String?, String?>>()
    val reconfirmEmailConfirmationMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * The inner pair is (status, email). The email is null when the server sends JSON null for it.
     */
    val allowEmailChangeMutableData = MutableLiveData<Pair<Pair<Boolean, String?>?, String?>>()
    val cancelEmailChangeRequestsMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Nothing in this class posts to these three fields. generateGuestUUID passes this view model
     * and its two trigger flags to GenerateGuestUUIDCallback, which can reach the fields because
     * they are public.
     */
    val generateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()
    val genericLogicGenerateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()
    val bottomNavigationMenuGenerateGuestUUIDMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Outcomes of registering and deregistering the device's push registration id, each as
     * (success message, error message).
     */
    val registerPushNotificationMutableData = MutableLiveData<Pair<String?, String?>>()
    val deregisterPushNotificationMutableData = MutableLiveData<Pair<String?, String?>>()


    /**
     * Прави заявка за регистрация за акаунт. Записва данни, които ни върне API-то.
     */
    fun registration(email: String, password: String, password_repeat: String, terms_and_conditions: Boolean) {
        // The callback is declared as an anonymous function and passed as the last argument of
        // create. It receives the raw success and error bodies as tokeners. If both arrive null,
        // neither branch runs and nothing is posted, so observers keep whatever value they last
        // saw.
        val registrationCallback = fun (response: JSONTokener?, response_error: JSONTokener?) {
            try{
                if(response != null){
                    // nextValue() parses the whole reply. The cast throws if the body is a JSON
                    // array or a bare value, and the catch below turns that into the U01 internal
                    // error.
                    val responseJsonTokener = response.nextValue() as JSONObject

                    registrationResponseMutableData.postValue(
                        Pair(
                            responseJsonTokener.getString("message"),
                            null
                        )
                    )
                }else if(response_error != null){
                    // The error body must carry a message. Its errors object, when present, is
                    // flattened into (key, text) pairs. For example,
                    // {"message":"Invalid","errors":{"email":["taken"]}} yields ("Invalid",
                    // [("email", "[\"taken\"]")]): a nested array arrives as its JSON text, not as
                    // separate strings.
                    val responseJsonTokener = response_error.nextValue() as JSONObject
                    val message = responseJsonTokener.getString("message")
                    var errors : ArrayList<Pair<String, String>> = ArrayList()

                    // isNull is true both for a missing key and for an explicit JSON null. Either
                    // way the error list stays empty instead of throwing.
                    if(!responseJsonTokener.isNull("errors")) {
                        val errorsJsonObject = responseJsonTokener.getJSONObject("errors")
                        val errorKeys = errorsJsonObject.keys()
                        // Pairs follow the iteration order of keys(). Observers should not rely on
                        // any particular field order.
                        while (errorKeys.hasNext()) {
                            val errorKey = errorKeys.next()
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

                // The fallback keeps the failure shape (message, list) with an empty list, so a
                // screen handles it exactly like a server-side error that has no field errors.
                registrationResponseMutableData.postValue(
                    Pair(
                        null, Pair("Вътрешна грешка [КОД U01]", ArrayList())
                    )
                )


                // Custom keys are set on the shared Crashlytics instance. They stay attached to
                // later reports until another call overwrites them, which is why every handler
                // resets app_error_code and request_slug before recording.
                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U01")
                // Only whether a token exists is reported, never the token itself.
                FirebaseCrashlytics.getInstance().setCustomKey("app_logged_user_token", loginTokenIO.read() != null)
                FirebaseCrashlytics.getInstance().setCustomKey("app_guest_user_token", guestTokenIO.read() != null)
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/register")
                // The raw tokeners are logged as text beside the exception, so the report shows
                // what could not be parsed.
                FirebaseCrashlytics.getInstance().log("Response success: " + response)
                FirebaseCrashlytics.getInstance().log("Response error: " + response_error)
                FirebaseCrashlytics.getInstance().recordException(e)

            }
        }

        /** Параметри за заявката, която ще изпратим. */
        val parameters = JSONObject()
        // The four fields go into the request body (the fifth argument of create).
        // terms_and_conditions is stored as a JSON boolean, not as a string.
        parameters.put("email", email)
        parameters.put("password", password)
        parameters.put("password_repeat", password_repeat)
        parameters.put("terms_and_conditions", terms_and_conditions)

        // Правим заявка до сървъра.
        crud.create("/api/v3/users/register", null, null, null, parameters, registrationCallback)

    }

    // User-facing request methods: confirming registration, loading the current user,
    // revealing an email, and the forgotten-password and wallet-amount calls, each
    // reporting its result through a LiveData.
    // Спецификация на /api/v3_1_0/users/confirm_registration
    @Throws(JSONException::class)
    fun confirmRegistration(
        userId: Int,
        rand: String
    ) {
        // user_id and rand are sent in update's fourth argument, the query-parameter slot, with no
        // bearer token. JSONObject.put declares JSONException, which the @Throws annotation passes
        // on to Java callers. Failures in reply parsing are caught inside the callback instead.
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        crud.update("/api/v3_1_0/users/confirm_registration", null, null, queryParams, null) { success, error ->
            try {
                if (success != null) {
                    // A success reply is reduced to its message. Any other fields the server
                    // includes are ignored.
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    confirmRegistrationMutableData.postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    confirmRegistrationMutableData.postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "confirmRegistration U02 e : $e")
                // The internal-error text and code U02 replace the error slot whenever parsing
                // fails, including when a reply lacks "message".
                confirmRegistrationMutableData.postValue(Pair(null, "Вътрешна грешка [КОД U02]"))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U02")
                    // Only whether a token is present, never the token itself
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3_1_0/users/confirm_registration")
                    // The query parameters are logged in full, so the report shows which user_id
                    // and rand led to the failure.
                    log("Request queryParams: $queryParams")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/current
    fun currentUser() {
        // Cache first. When a stored user exists, it is posted at once and no request is sent.
        // Server-side changes are therefore seen only after currentUserIO is cleared, as
        // activatePremium does after a successful activation.
        if (currentUserIO.exists()) {
            currentUserResponseMutableSerializable.postValue(Pair(currentUserIO.read(), null))
        } else {
            // The token pair is attached only when logged in. Without a login the request is sent
            // with no token, and the server's error message is what reaches the observer.
            crud.read(
                "/api/v3/users/current", if (loginTokenIO.isLoggedIn()) Pair(
                    CRUDTokenTypeEnum.USER, loginTokenIO.read()
                ) else null, null, null) { success, error ->
                try {
                    if (success != null) {
                        val responseSuccess = success.nextValue() as JSONObject
                        val id = responseSuccess.getInt("id")
                        val email = responseSuccess.getString("email")
                        val name = responseSuccess.getString("name")
                        val phone = responseSuccess.getString("phone")
                        // avatar and cover pass through CDNUrlBuilder().build before being stored.
                        // The cache and the observers receive the builder's output, not the raw
                        // fields.
                        val avatar = CDNUrlBuilder().build(responseSuccess.getString("avatar"))
                        val cover = CDNUrlBuilder().build(responseSuccess.getString("cover"))
                        val isPremium = responseSuccess.getBoolean("isPremium")
                        // getInt, getString and getBoolean throw when a key is missing. A reply
                        // lacking any required field therefore ends in the U03 catch without
                        // writing the cache.
                        val hasAcceptedTermsAndConditions =
                            responseSuccess.getBoolean("hasAcceptedTermsAndConditions")
                        // confirmedPhone is the only nullable field here. The isNull check comes
                        // before getString because getString would turn a JSON null into the text
                        // "null".
                        val confirmedPhone = if (responseSuccess.isNull("confirmedPhone")) null
                        else responseSuccess.getString("confirmedPhone")
                        val currentUserSerializable = CurrentUserSerializable(
                            id,
                            email,
                            name,
                            phone,
                            avatar,
                            cover,
                            isPremium,
                            hasAcceptedTermsAndConditions,
                            confirmedPhone
                        )
                        // The cache is written before the value is posted. A currentUser() call
                        // triggered by an observer of this post therefore already finds the stored
                        // copy and skips the network.
                        currentUserIO.write(currentUserSerializable)
                        currentUserResponseMutableSerializable.postValue(
                            Pair(currentUserSerializable, null)
                        )
                    } else if (error != null) {
                        val responseError = error.nextValue() as JSONObject
                        val message = responseError.getString("message")
                        // Server errors leave the cache untouched, so a later call tries the
                        // network again.
                        currentUserResponseMutableSerializable.postValue(Pair(null, message))
                    }
                } catch (e: Exception) {
                    Log.d("APP_DEBUG", "currentUser U03 e : $e")
                    currentUserResponseMutableSerializable.postValue(
                        Pair(null, "Вътрешна грешка [КОД U03]")
                    )
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U03")
                        // Unlike most handlers, this report sets no guest-token key. Only the
                        // login token's presence is recorded.
                        setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                        setCustomKey("request_slug", "/api/v3/users/current")
                        log("Response success: $success")
                        log("Response error: $error")
                        recordException(e)
                    }
                }
            }
        }
    }

    // Спецификация на /api/v3/users/email_reveal
    fun userEmailReveal(id: Int, hash: String) {
        // id and hash go as query parameters (read's fourth argument), and no token is attached.
        // The reply is expected to hold the email as a plain string.
        val queryParams = JSONObject()
        queryParams.put("id", id)
        queryParams.put("hash", hash)
        crud.read("/api/v3/users/email_reveal", null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val email = responseSuccess.getString("email")
                    userEmailRevealResponseMutableData.postValue(Pair(email, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    userEmailRevealResponseMutableData.postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                // The internal-error fallback reports the failure as U04 with the request's id and
                // query parameters.
                Log.d("APP_DEBUG", "userEmailReveal U04 e : $e")
                userEmailRevealResponseMutableData.postValue(
                    Pair(null, "Вътрешна грешка [КОД U04]")
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U04")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/email_reveal")
                    log("Input Parameters: id $id")
                    log("Request queryParams: $queryParams")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/forgotten_password
    fun forgottenPassword(email: String) {
        // Despite the variable name, this object travels in update's fifth argument, the slot
        // changePassword and updateProfile use for their JSON bodies.
        val queryParams = JSONObject()
        queryParams.put("email", email)
        // No token is sent, because a user who has forgotten the password is not expected to be
        // signed in.
        crud.update("/api/v3/users/forgotten_password", null, null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    forgottenPasswordResponseMutableData.postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    forgottenPasswordResponseMutableData.postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "forgottenPassword U05 e : $e")
                forgottenPasswordResponseMutableData.postValue(
                    Pair(null, "Вътрешна грешка [КОД U05]")
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U05")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/forgotten_password")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/change_forgotten_password
    fun changeForgottenPassword(
        id: Int,
        email: String,
        rand: String,
        newPassword: String,
        newPasswordRepeat: String
    ) {
        // All five values go in update's fifth argument, the body slot, with no token. The server
        // compares the two new-password fields; nothing here checks that they match.
        val queryParams = JSONObject()
        queryParams.put("id", id)
        queryParams.put("email", email)
        queryParams.put("rand", rand)
        queryParams.put("new_password", newPassword)
        queryParams.put("new_password_repeat", newPasswordRepeat)
        crud.update("/api/v3/users/change_forgotten_password", null, null, null, queryParams) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val message = responseSuccess.getString("message")
                    changeForgottenPasswordResponseMutableData.postValue(Pair(message, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    // A missing or null errors key becomes an empty JSONObject. The loop below
                    // then adds nothing, and the observer gets the message with an empty list.
                    val errors = if (responseError.isNull("errors")) JSONObject()
                    else responseError.getJSONObject("errors")
                    val message = responseError.getString("message")
                    val list: ArrayList<Pair<String, String>> = arrayListOf()
                    // Each key pairs with the value's text form. {"new_password":"Too short"}
                    // gives ("new_password", "Too short"). A nested array value arrives as its
                    // JSON text.
                    for (i in errors.keys()) list.add(Pair(i, errors[i].toString()))
                    changeForgottenPasswordResponseMutableData.postValue(Pair(null, Pair(message,
                        list)))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "changeForgottenPassword U06 e : $e")
                // The fallback posts an empty list rather than null, matching the shape used for
                // server errors.
                changeForgottenPasswordResponseMutableData.postValue(
                    Pair(null, Pair("Вътрешна грешка [КОД U06]", arrayListOf()))
                )
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U06")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("app_guest_user_token", !guestTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/change_forgotten_password")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    // Спецификация на /api/v3/users/wallet/amount
    fun walletAmount() {
        // The user token is attached only when logged in. The amount is read with getDouble, which
        // also accepts a numeric string: "12.50" becomes 12.5, while a non-numeric value throws
        // and posts U07.
        crud.read("/api/v3/users/wallet/amount", if (loginTokenIO.isLoggedIn()) Pair(
            CRUDTokenTypeEnum.USER, loginTokenIO.read()
        ) else null, null, null) { success, error ->
            try {
                if (success != null) {
                    val responseSuccess = success.nextValue() as JSONObject
                    val amount = responseSuccess.getDouble("amount")
                    walletAmountResponseMutableData.postValue(Pair(amount, null))
                } else if (error != null) {
                    val responseError = error.nextValue() as JSONObject
                    val message = responseError.getString("message")
                    walletAmountResponseMutableData.postValue(Pair(null, message))
                }
            } catch (e: Exception) {
                Log.d("APP_DEBUG", "walletAmount U07 e : $e")
                // The internal-error case posts a null amount. Observers should check the error
                // slot rather than treat null as a zero balance.
                walletAmountResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД U07]"))
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U07")
                    setCustomKey("app_logged_user_token", !loginTokenIO.read().isNullOrEmpty())
                    setCustomKey("request_slug", "/api/v3/users/wallet/amount")
                    log("Response success: $success")
                    log("Response error: $error")
                    recordException(e)
                }
            }
        }
    }

    fun activatePremium() {
        // No body or query is sent. On success the message is posted with true, and then the
        // cached current user is deleted so the next currentUser() refetches it, for example with
        // the new isPremium flag. If the success body lacks "message", the exception fires before
        // the delete, the cache survives, and U08 is posted with false.
        crud.update(
            "/api/v3/users/premium/activate",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        //Data
                        activatePremiumResponseMutableData.postValue(Pair(true, (jsonTokenizerSuccess.nextValue() as JSONObject).getString("message")))

                        //Deleting currentUserData
                        currentUserIO.delete()
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        // A server error reports false with the server's message. The cached user
                        // is left in place.
                        activatePremiumResponseMutableData.postValue(Pair(false, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "activatePremium U08 e : $e")

                    //SEND DATA
                    activatePremiumResponseMutableData.postValue(Pair(false, "Вътрешна грешка [Код: U08]"))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        // Only the code and endpoint are set as keys here. Neither token's
                        // presence is recorded for this endpoint.
                        setCustomKey("app_error_code", "U08")
                        setCustomKey("request_slug", "/api/v3/users/premium/activate")
                        log("Response success: $jsonTokenizerSuccess")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }

    /**
     * Sent without any token. The reply's "premium" object holds the content array and the price,
     * while "message" sits at the top level.
     */
    fun premiumTexts() {
        crud.read(
            "/api/v3/users/premium/texts",
            null,
            null,
            null
        ) { jsonTokenizerSuccess, jsonTokenizerError ->
            try {
                //SUCCESS
                if (jsonTokenizerSuccess != null) {
                    //Data
                    val data = (jsonTokenizerSuccess.nextValue() as JSONObject)
                    // getJSONObject and getJSONArray throw if "premium" or its "content" is
                    // missing. In that case nothing is posted except the U45 fallback.
                    val contentJsonArray = data.getJSONObject("premium").getJSONArray("content")
                    val arrayList: ArrayList<PremiumTextsData> = ArrayList()
                    // Entries are kept in array order. A non-object element fails the cast below
                    // and aborts the whole list.
                    for (i in 0 until contentJsonArray.length()) {
                        val premiumContentJSONObject = contentJsonArray.get(i) as JSONObject
                        //title
                        val title = premiumContentJSONObject.optString("title")
                        //header
                        val header = premiumContentJSONObject.optString("header")
                        //subHeader
                        val subHeader: List<String>? = if (premiumContentJSONObject.has("subHeader")) {
                            // subHeader may come as a string or an array and is normalized to a
                            // list. "a" becomes ["a"], ["a","b"] stays ["a","b"], and a number, a
                            // JSON null or a missing key gives null.
                            when (val subHeaderValue = premiumContentJSONObject.get("subHeader")) {
                                is String -> {
                                    listOf(subHeaderValue)
                                }
                                is JSONArray -> {
                                    (0 until subHeaderValue.length()).map { subHeaderValue.getString(it) }
                                }
                                else -> null
                            }
                        } else null
                        //container
                        val container: List<String>? = if (premiumContentJSONObject.has("container")) {
                            // container follows the same normalization as subHeader: a single
                            // string becomes a one-item list, an array becomes a list of its
                            // strings, and anything else becomes null.
                            when (val containerValue = premiumContentJSONObject.get("container")) {
                                is String -> {
                                    listOf(containerValue)
                                }
                                is JSONArray -> {
                                    (0 until containerValue.length()).map { containerValue.getString(it) }
                                }
                                else -> null
                            }
                        } else null
                        //info
                        val info = premiumContentJSONObject.optString("info")

                        //ADD
                        arrayList.add(PremiumTextsData(title, header, subHeader, container, info))
                    }
                    // The price is read after the loop. If premiumPrice is missing, the already
                    // built list is discarded and U45 is posted instead. The top-level message
                    // also fills the second slot on success.
                    premiumTextsResponseMutableData.postValue(Pair(Pair(arrayList, (data.getJSONObject("premium").getInt("premiumPrice"))), data.getString("message")))
                }
                //ERROR
                else if (jsonTokenizerError != null) {
                    // On failure the inner pair is (null, null). That null pair, not the message
                    // slot, distinguishes an error from a success.
                    premiumTextsResponseMutableData.postValue(Pair(Pair(null, null), (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                //DEBUG
                Log.d("DEVLOG", "premiumTexts U45 e : $e")

                //SEND DATA
                premiumTextsResponseMutableData.postValue(Pair(Pair(null, null), "Вътрешна грешка [Код: U45]"))

                //CRASHLYTICS RECORD
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U45")
                    setCustomKey("request_slug", "/api/v3/users/premium/texts")
                    log("Response success: $jsonTokenizerSuccess")
                    log("Response error: $jsonTokenizerError")
                    recordException(e)
                }
            }
        }
    }


    /**
     * Sent with the user token when logged in. The reply must carry all five status fields; a
     * missing one throws and posts U09.
     */
    fun getPremiumStatus() {
        crud.read(
            "/api/v3/users/premium/status",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null
        ) { jsonTokenizerSuccess, jsonTokenizerError ->
            try {
                //SUCCESS
                if (jsonTokenizerSuccess != null) {
                    val premiumStatus = jsonTokenizerSuccess.nextValue() as JSONObject
                    // The four flags are read with getBoolean. dateExpire is passed on as the
                    // server's string, without any parsing into a date.
                    premiumStatusResponseMutableData.postValue(
                        Pair(
                            HelpUsersPremiumStatusData(
                                premiumStatus.getBoolean("isUserPremium"),
                                premiumStatus.getBoolean("isAutoRenew"),
                                premiumStatus.getBoolean("hasUsedUpFreePremium"),
                                premiumStatus.getBoolean("canUseFreePremium"),
                                premiumStatus.getString("dateExpire")
                            ),
                            null
                        )
                    )
                }
                //ERROR
                else if (jsonTokenizerError != null) {
                    // A server error posts a null status with the message. Screens should treat a
                    // null first slot as "unknown", not as "not premium".
                    premiumStatusResponseMutableData.postValue(Pair(null, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                }
            } catch (e: Exception) {
                //DEBUG
                Log.d("DEVLOG", "getPremiumStatus U09 e : $e")

                //SEND DATA
                premiumStatusResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U09]"))

                //CRASHLYTICS RECORD
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U09")
                    setCustomKey("request_slug", "/api/v3/users/premium/status")
                    log("Response success: $jsonTokenizerSuccess")
                    log("Response error: $jsonTokenizerError")
                    recordException(e)
                }
            }
        }
    }


    /**
     * Carries no body. The server flips the auto-renew setting, and the reply's message is
     * forwarded with true; the new setting itself is not read from the reply.
     */
    fun togglePremiumAutoRenew() {
        crud.update(
            "/api/v3/users/premium/toggle_auto_renew",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        //Data
                        val messagePair = (jsonTokenizerSuccess.nextValue() as JSONObject).getString("message")
                        togglePremiumAutoRenewResponseMutableData.postValue(Pair(true, messagePair))
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        // A server error posts false with the server's message, the same Boolean
                        // convention as activatePremium.
                        togglePremiumAutoRenewResponseMutableData.postValue(Pair(false, (jsonTokenizerError.nextValue() as JSONObject).getString("message")))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "togglePremiumAutoRenew U10 e : $e")

                    //SEND DATA
                    togglePremiumAutoRenewResponseMutableData.postValue(Pair(false, "Вътрешна грешка [Код: U10]"))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U10")
                        setCustomKey("request_slug", "/api/v3/users/premium/toggle_auto_renew")
                        log("Response success: $jsonTokenizerSuccess")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }

    /**
     * The three password fields go in the body with the user token when logged in. Whether the two
     * new passwords match is decided by the server.
     */
    fun changePassword(currentPassword: String, newPassword: String, newPasswordRepeat: String) {
        val postData = JSONObject().apply {
            put("current_password", currentPassword)
            put("new_password", newPassword)
            put("new_password_repeat", newPasswordRepeat)
        }
        crud.update(
            "/api/v3/users/change_password",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            postData,
            { jsonTokenizerSuccess, jsonTokenizerError ->
                try {
                    //SUCCESS
                    if (jsonTokenizerSuccess != null) {
                        val data = jsonTokenizerSuccess.nextValue() as JSONObject
                        // The reply must contain both "message" and "token". The token is only
                        // handed to observers in the success pair; nothing in this method writes
                        // it to loginTokenIO.
                        changePasswordResponseMutableData.postValue(Pair(Pair(data.getString("message"), data.getString("token")), null))
                    }
                    //ERROR
                    else if (jsonTokenizerError != null) {
                        // The error branch builds typed field errors.
                        // {"message":"Invalid","errors":{"current_password":"Wrong"}} yields
                        // ("Invalid", [(getEnumByString("current_password"), "Wrong")]).
                        val data = jsonTokenizerError.nextValue() as JSONObject
                        val message = data.getString("message")
                        val errors = ArrayList<Pair<ChangePasswordErrorKeyEnum, String?>>()

                        // A missing or null errors key leaves the list empty, so the observer
                        // still receives the message.
                        if (data.isNull("errors").not()) {
                            val errorsObject = data.getJSONObject("errors")
                            errorsObject.keys()
                                .forEach { key ->
                                    errors.add(Pair(ChangePasswordErrorKeyEnum.getEnumByString(key), errorsObject.get(key).toString()))
                                }
                        }
                        changePasswordResponseMutableData.postValue(Pair(null, Pair(message, errors)))
                    }
                } catch (e: Exception) {
                    //DEBUG
                    Log.d("DEVLOG", "changePassword U11 e : $e")

                    //SEND DATA
                    changePasswordResponseMutableData.postValue(Pair(null, Pair("Вътрешна грешка [КОД U11]", ArrayList())))

                    //CRASHLYTICS RECORD
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U11")
                        setCustomKey("request_slug", "/api/v3/users/change_password")
                        // Unlike the other handlers, only the presence of a success body is
                        // logged, so a reply holding the token field is not copied into the crash
                        // log.
                        log("Response success present: ${jsonTokenizerSuccess != null}")
                        log("Response error: $jsonTokenizerError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun changeEmail(currentPassword: String, newEmail: String, newEmailRepeat: String)
    {
        // The current password and the new email, given twice, go in the request body. The server
        // decides whether the two email fields match.
        val jsonObject = JSONObject().apply {
            put("current_password", currentPassword)
            put("new_email", newEmail)
            put("new_email_repeat", newEmailRepeat)
        }

        // The !! relies on isLoggedIn() implying that read() returns a token. It runs before the
        // request and outside the try below.
        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null


        crud.update("/api/v3/users/change_email",
            tokenPair,
            null,
            null,
            jsonObject,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        // A success reply is reduced to its message string.
                        val responeText = (resultOK.nextValue() as JSONObject).getString("message")

                        changeEmailResponseMutableData.postValue(Pair(responeText, null))
                    }
                    else if (resultError != null) {

                        val responeObject = resultError.nextValue() as JSONObject
                        // The failure branch reads the errors object directly and then maps each
                        // key to a ChangeEmailErrorKeyEnum value.
                        val errorsObject = responeObject.getJSONObject("errors")
                        val responeText = responeObject.getString("message")

                        val errorsKeysIterator = errorsObject.keys()
                        val errorsKeyPairList = ArrayList<Pair<ChangeEmailErrorKeyEnum, String>>()

                        while (errorsKeysIterator.hasNext()) {
                            val currentKey = errorsKeysIterator.next()
                            // The enum lookup is delegated to getEnumByString, and the value is
                            // kept as its text form, so a nested array arrives as JSON text.
                            val currentEnumKey = ChangeEmailErrorKeyEnum.getEnumByString(currentKey)
                            val currentValue = errorsObject.get(currentKey).toString()
                            errorsKeyPairList.add(Pair(currentEnumKey, currentValue))
                        }

                        changeEmailResponseMutableData.postValue(Pair(null, Pair(responeText, errorsKeyPairList)))

                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "changeEmail U12 e : $e")
                    // The fallback posts an empty error list with the internal-error text, the
                    // same shape the observer gets for a server error.
                    changeEmailResponseMutableData
                        .postValue(Pair(null, Pair("Вътрешна грешка [КОД U12]", ArrayList())))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U12")
                        setCustomKey("request_slug", "/api/v3/users/change_email")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            })
    }

    fun viewNotifications()
    {
        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        // Sent with the user token when logged in. The reply must contain a "notifications"
        // object.
        crud.read("/api/v3/users/notifications/view",
            tokenPair,
            null,
            null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        val notificationsObject = responeObject.getJSONObject("notifications")

                        // All thirteen flags are required booleans, and any missing one throws
                        // into the U13 fallback. They are passed positionally, so this order must
                        // stay in step with the NotificationsData constructor and with the keys
                        // sent by updateNotifications.
                        viewNotificationsResponseMutableData
                            .postValue(
                                Pair(
                                    NotificationsData(
                                        notificationsObject.getBoolean("messageNotificationMobile"),
                                        notificationsObject.getBoolean("messageNotificationEmail"),
                                        notificationsObject.getBoolean("adminMessageNotificationMobile"),
                                        notificationsObject.getBoolean("adminMessageNotificationEmail"),
                                        notificationsObject.getBoolean("filterNotificationMobile"),
                                        notificationsObject.getBoolean("filterNotificationEmail"),
                                        notificationsObject.getBoolean("adNotificationMobile"),
                                        notificationsObject.getBoolean("adNotificationEmail"),
                                        notificationsObject.getBoolean("newAdNotificationEmail"),
                                        notificationsObject.getBoolean("newDeviceLoginNotificationEmail"),
                                        notificationsObject.getBoolean("expiredAdMessageSubscription"),
                                        notificationsObject.getBoolean("promotionsSubscription"),
                                        notificationsObject.getBoolean("receiveSMS")
                                    )
                                    , null
                                )
                            )
                    } else if (resultError != null) {
                        // A server error posts a null NotificationsData with the message.
                        viewNotificationsResponseMutableData
                            .postValue(
                                Pair(
                                    null,
                                    (resultError.nextValue() as JSONObject).getString("message")
                                )
                            )
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "viewNotifications U13 e : $e")
                    viewNotificationsResponseMutableData
                        .postValue(Pair(null, "Вътрешна грешка [КОД U13]"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U13")
                        setCustomKey("request_slug", "/api/v3/users/notifications/view")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun updateNotifications(notificationData: NotificationsData)
    {
        // Each camelCase field is written under its snake_case key, in the same order
        // viewNotifications reads them. A settings screen can therefore send back the object it
        // received after changing some flags.
        val requestBody = JSONObject().apply {
            put("message_notification_mobile", notificationData.messageNotificationMobile)
            put("message_notification_email", notificationData.messageNotificationEmail)
            put("admin_message_notification_mobile", notificationData.adminMessageNotificationMobile)
            put("admin_message_notification_email", notificationData.adminMessageNotificationEmail)
            put("filter_notification_mobile", notificationData.filterNotificationMobile)
            put("filter_notification_email", notificationData.filterNotificationEmail)
            put("ad_notification_mobile", notificationData.adNotificationMobile)
            put("ad_notification_email", notificationData.adNotificationEmail)
            put("new_ad_notification_email", notificationData.newAdNotificationEmail)
            put("new_device_login_notification_email", notificationData.newDeviceLoginNotificationEmail)
            put("expired_ad_message_subscription", notificationData.expiredAdMessageSubscription)
            put("promotions_subscription", notificationData.promotionsSubscription)
            put("receive_sms", notificationData.receiveSMS)
        }

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        // The body goes in update's fifth argument, with the user token when logged in. The reply
        // is reduced to its message.
        crud.update("/api/v3/users/notifications/update",
            tokenPair,
            null,
            null,
            requestBody,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {
                        updateNotificationsResponseMutableData
                            .postValue(
                                Pair(
                                    (resultOK.nextValue() as JSONObject).getString("message"),
                                    null
                                )
                            )
                    } else if (resultError != null) {
                        updateNotificationsResponseMutableData
                            .postValue(
                                Pair(
                                    null,
                                    (resultError.nextValue() as JSONObject).getString("message")
                                )
                            )
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "updateNotifications U14 e : $e")
                    updateNotificationsResponseMutableData
                        .postValue(Pair(null, "Вътрешна грешка [КОД U14]"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U14")
                        setCustomKey("request_slug", "/api/v3/users/notifications/update")
                        // The request body is logged too, so the report shows which flags were
                        // being saved when parsing failed.
                        log("Request body content: $requestBody")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun getProfile() {

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        // Sent with the user token when logged in. The reply must wrap the fields in a "profile"
        // object.
        crud.read("/api/v3/users/profile/view",
            tokenPair,
            null,
          null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        val profileObject = responeObject.getJSONObject("profile")

                        // Nullable strings are guarded with isNull, because getString would return
                        // the text "null". The type maps 1 to PRIVATE_INDIVIDUAL and any other
                        // number to MERCHANT, so 2 and 0 both give MERCHANT. regionId, cityId and
                        // placeId are required integers.
                        profileDataMutableData
                            .postValue(Pair(
                                ProfileData(
                                    if (profileObject.isNull("confirmedTelephone")) null else profileObject.getString("confirmedTelephone"),
                                    if (profileObject.isNull("confirmedTelephoneDate")) null else profileObject.getString("confirmedTelephoneDate"),
                                    if (1 ==  profileObject.getInt("type")) UserTypeEnum.PRIVATE_INDIVIDUAL else UserTypeEnum.MERCHANT,
                                    profileObject.getString("name"),
                                    if(profileObject.isNull("domain")) null else profileObject.getString("domain"),
                                    profileObject.getBoolean("isRatingPublic"),
                                    profileObject.getBoolean("isOnlineStatusPublic"),
                                    profileObject.getBoolean("appendWatermarkToImages"),
                                    if (profileObject.isNull("mainPhoneNumber")) null else profileObject.getString("mainPhoneNumber"),
                                    if (profileObject.isNull("secondaryPhoneNumber")) null else profileObject.getString("secondaryPhoneNumber"),
                                    if (profileObject.isNull("website")) null else profileObject.getString("website"),
                                    profileObject.getInt("regionId"),
                                    profileObject.getInt("cityId"),
                                    profileObject.getInt("placeId"),
                                    if (profileObject.isNull("slogan")) null else profileObject.getString("slogan"),
                                    if (profileObject.isNull("email")) null else profileObject.getString("email")
                                ),
                                null
                            ))
                    } else if (resultError != null) {
                        // A server error posts a null ProfileData with the message.
                        profileDataMutableData
                            .postValue(Pair(
                                null,
                                (resultError.nextValue() as JSONObject).getString("message")
                            ))
                    }
                } catch (e: Exception) {
                    Log.d("DEV_LOG", "getProfile U15 e : $e")
                    profileDataMutableData
                        .postValue(Pair(null, "Вътрешна грешка U15"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U15")
                        setCustomKey("request_slug", "/api/v3/users/profile/view")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun isAllowedToChangeDomain()
    {

        val tokenPair: Pair<CRUDTokenTypeEnum, String>?

        if(loginTokenIO.isLoggedIn()) tokenPair = Pair(
            CRUDTokenTypeEnum.USER,
            loginTokenIO.read()!!
        )
        else tokenPair = null

        // Sent with the user token when logged in. The answer is the boolean "status" field.
        crud.read("/api/v3/users/profile/allow_domain_change_checker",
            tokenPair,
            null,
           null,
            { resultOK: JSONTokener?, resultError: JSONTokener? ->

                try {
                    if (resultOK != null) {

                        val responeObject = resultOK.nextValue() as JSONObject
                        val isAllowed = responeObject.getBoolean("status")

                        isAllowedToChangeDomainMutableData.postValue(Pair(
                            isAllowed,
                            null
                        ))
                    } else if (resultError != null) {
                        // A server error posts a null flag with the message.
                        val responeText = (resultError.nextValue() as JSONObject).getString("message")
                        isAllowedToChangeDomainMutableData.postValue(Pair(
                            null,
                            responeText
                        ))
                    }
                }
                catch (e: Exception)
                {
                    Log.d("DEV_LOG", "isAllowedToChangeDomain U16 e : $e")
                    isAllowedToChangeDomainMutableData
                        .postValue(Pair(null, "Вътрешна грешка U16"))

                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("app_error_code", "U16")
                        setCustomKey("request_slug", "/api/v3/users/profile/allow_domain_change_checker")
                        log("Response success: $resultOK")
                        log("Response error: $resultError")
                        recordException(e)
                    }
                }
            }
        )
    }

    fun isAllowedToChangeType() {
        // The let block ignores its receiver and repeats the same isLoggedIn check, giving the
        // same USER-token-or-null value as the plain if used by other methods.
        crud.read(
                "/api/v3/users/profile/allow_type_change_checker",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val status: Boolean = json.getBoolean("status")

                            // The allowed flag is posted with a null error. A missing status key
                            // throws and posts U17 instead.
                            isAllowedToChangeTypeMutableData.postValue(Pair(status, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            isAllowedToChangeTypeMutableData.postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "isAllowedToChangeType U17 e : $e")
                        isAllowedToChangeTypeMutableData.postValue(Pair(null, "Вътрешна грешка U17"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U17")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/profile/allow_type_change_checker")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun updateProfile(
            type: UserTypeEnum,
            domain: String?,
            alias: String,

            isRatingPublic: Boolean,
            isOnlineStatusPublic: Boolean,
            appendWatermarkToImages: Boolean,

            mainPhoneNumber: String,
            secondaryPhoneNumber: String,
            website: String,

            slogan: String,

            regionId: Int,
            cityId: Int,
            districtId: Int,
    ) {
        // The body mirrors what getProfile reads, but type is encoded back as 1 for
        // PRIVATE_INDIVIDUAL and 2 for any other value; MERCHANT becomes 2. A null domain is not
        // sent as JSON null, because JSONObject.put with a null value removes the key, so "domain"
        // is then absent from the body.
        val body: JSONObject = JSONObject()
        body.put("type", if (type == UserTypeEnum.PRIVATE_INDIVIDUAL) 1 else 2)
        body.put("domain", domain)
        body.put("alias", alias)

        body.put("is_rating_public", isRatingPublic)
        body.put("is_online_status_public", isOnlineStatusPublic)
        body.put("append_watermark_to_images", appendWatermarkToImages)

        body.put("main_phone_number", mainPhoneNumber)
        body.put("secondary_phone_number", secondaryPhoneNumber)
        body.put("website", website)

        body.put("slogan", slogan)

        body.put("region_id", regionId)
        body.put("city_id", cityId)
        // districtId is sent under place_id, the same key getProfile reads back as placeId.
        body.put("place_id", districtId)

        // The body goes in update's fifth argument with the user token when logged in.
        crud.update(
                "/api/v3/users/profile/update",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            updateProfileResponseMutableData.postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val errors: ArrayList<Pair<UpdateProfileErrorKeyEnum, String>> = ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>()
                            // When errors is missing or null, the list stays empty and only the
                            // message reaches the observer.
                            val errorsJsonNull = json.isNull("errors")
                            if (!errorsJsonNull) {
                                val errorsJson: JSONObject = json.getJSONObject("errors")

                                // Each key is mapped through
                                // UpdateProfileErrorKeyEnum.getEnumByString. {"website":"Invalid"}
                                // becomes (getEnumByString("website"), "Invalid").
                                errorsJson.keys().forEach { key: String ->
                                    val errorKey = UpdateProfileErrorKeyEnum.getEnumByString(key)
                                    val errorMessage = errorsJson.getString(key)
                                    errors.add(Pair(errorKey, errorMessage))
                                }
                            }

                            val message: String = json.getString("message")
                            val pair: Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>> = Pair(message, errors)
                            updateProfileResponseMutableData.postValue(Pair(null, pair))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "updateProfile U18 e : $e")
                        // The fallback keeps the (message, list) shape with an empty list, so the
                        // screen needs no separate path for internal errors.
                        val pair: Pair<String, ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>> = Pair("Вътрешна грешка U18", ArrayList<Pair<UpdateProfileErrorKeyEnum, String>>())
                        updateProfileResponseMutableData.postValue(Pair(null, pair))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U18")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/profile/update")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        // The request body is logged as well, so the report shows the submitted
                        // profile values.
                        crashlytics.log("Request body content: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun deactivateProfile() {
        // An update with no body or query. Only the user token identifies the account, and the
        // reply message is forwarded.
        crud.update(
                "/api/v3/users/deactivate",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            deactivateProfileResponseMutableData.postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            deactivateProfileResponseMutableData.postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "deactivateProfile U19 e : $e")
                        deactivateProfileResponseMutableData.postValue(Pair(null, "Вътрешна грешка U19"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U19")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/deactivate")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun deleteProfile() {
        // The delete call takes no query parameters here. The account is identified by the user
        // token alone.
        crud.delete(
                "/api/v3/users/delete",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")

                            deleteProfileResponseMutableData.postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message = json.getString("message")
                            deleteProfileResponseMutableData.postValue(Pair(null, message))
                        }
                    }
                    catch(e: Exception) {
                        Log.d("NIKOLA", "deleteProfile U20 e : $e")
                        // The internal-error text with code U20 replaces the error slot when the
                        // reply cannot be parsed.
                        deleteProfileResponseMutableData.postValue(Pair(null, "Вътрешна грешка U20"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U20")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/delete")
                        crashlytics.log("Response success: ${responseSuccessBody}")
                        crashlytics.log("Response error: ${responseErrorBody}")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun telephoneRequest(telephoneNumber: String) {
        val body: JSONObject = JSONObject()
        // The number is sent exactly as given, in the body of a create call. No formatting or
        // validation happens here.
        body.put("telephone", telephoneNumber)

        crud.create(
                "/api/v3/users/telephone/request",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            // The success message is forwarded. Any verification step that follows
                            // is driven by the server and by telephoneConfirmation.
                            telephoneRequestMutableData.postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            telephoneRequestMutableData.postValue(Pair(null, message))
                        }
                    } catch(e: Exception) {
                        Log.d("NIKOLA", "telephoneRequest U21 e : $e")
                        telephoneRequestMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U21]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U21")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/telephone/request")
                        crashlytics.log("Response success: $responseSuccessBody")
                        crashlytics.log("Response error: $responseErrorBody")
                        crashlytics.log("Request body params: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    /**
     * Sends the code in the body of an update call with the user token when logged in. It pairs
     * with telephoneRequest, which has to have been called first for the server to accept a code.
     */
    fun telephoneConfirmation(code: String) {
        val body: JSONObject = JSONObject()
        body.put("code", code)

        crud.update(
                "/api/v3/users/telephone/confirmation",
                loginTokenIO.let { if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null },
                null,
                null,
                body,
                { responseSuccessBody: JSONTokener?, responseErrorBody: JSONTokener? ->
                    try {
                        if (responseSuccessBody != null) {
                            val json: JSONObject = responseSuccessBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            telephoneConfirmationMutableData.postValue(Pair(message, null))
                        } else if (responseErrorBody != null) {
                            val json: JSONObject = responseErrorBody.nextValue() as JSONObject

                            val message: String = json.getString("message")
                            telephoneConfirmationMutableData.postValue(Pair(null, message))
                        }
                    } catch(e: Exception) {
                        Log.d("NIKOLA", "telephoneConfirmation U22 e : $e")
                        // The internal-error text with code U22 replaces the error slot when the
                        // reply cannot be parsed.
                        telephoneConfirmationMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U22]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U22")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/telephone/confirmation")
                        crashlytics.log("Response success: $responseSuccessBody")
                        crashlytics.log("Response error: $responseErrorBody")
                        crashlytics.log("Request body params: $body")
                        crashlytics.recordException(e)
                    }
                }
        )
    }

    fun getUserById(
        userId: Int
    ){
        // The choice of token is split into two branches with identical parsing. A logged-in user
        // sends the USER token; otherwise the guest token is used if present, or no token at all.
        if (loginTokenIO.isLoggedIn()) {
            // The path embeds the id directly: userId 42 gives "/api/v3/users/42". There is no
            // query or body.
            crud.read(
                "/api/v3/users/" + "$userId"
                , Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                , null
                , null
                , callback = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val responseJsonObject = success_response.nextValue() as JSONObject
                            // Fields sit under a "user" object. Required ones use getX and throw
                            // when missing.
                            val userJsonObject = responseJsonObject.getJSONObject("user")

                            val id = userJsonObject.getInt("id")
                            val name = userJsonObject.getString("name")
                            val premium = userJsonObject.getBoolean("premium")
                            // avatar and wallpaper are kept as the server sends them. Unlike in
                            // currentUser, they are not passed through CDNUrlBuilder.
                            val avatar = if (userJsonObject.isNull("avatar")) null else userJsonObject.getString("avatar")
                            val wallpaper = if (userJsonObject.isNull("wallpaper")) null else userJsonObject.getString("wallpaper")
                            val isOnline = userJsonObject.getBoolean("isOnline")
                            val mainPhoneNumber = if (userJsonObject.isNull("mainPhoneNumber")) null else userJsonObject.getString("mainPhoneNumber")
                            val secondaryPhoneNumber = if (userJsonObject.isNull("secondaryPhoneNumber")) null else userJsonObject.getString("secondaryPhoneNumber")
                            val website = if (userJsonObject.isNull("website")) null else userJsonObject.getString("website")
                            val slogan = if (userJsonObject.isNull("slogan")) null else userJsonObject.getString("slogan")
                            // rating and subscriptionId are nullable integers, guarded by isNull
                            // before getInt.
                            val rating = if (userJsonObject.isNull("rating")) null else userJsonObject.getInt("rating")
                            val lastPresence = if (userJsonObject.isNull("lastPresence")) null else userJsonObject.getString("lastPresence")
                            val createdAt = if (userJsonObject.isNull("createdAt")) null else userJsonObject.getString("createdAt")
                            // adsCount and the boolean flags are required. A reply lacking any of
                            // them posts U23.
                            val adsCount = userJsonObject.getInt("adsCount")
                            val isMakingDeliveries = userJsonObject.getBoolean("isMakingDeliveries")
                            val isRespondingFast = userJsonObject.getBoolean("isRespondingFast")
                            val subscriptionId = if (userJsonObject.isNull("subscriptionId")) null else userJsonObject.getInt("subscriptionId")
                            val isBlocked = userJsonObject.getBoolean("isBlocked")
                            val userUrl = userJsonObject.getString("userUrl")

                                // cityName is always null here, because this endpoint's reply is
                                // not read for a city.
                                val user = UserDataSerializable(
                                    id = id,
                                    name = name,
                                    premium = premium,
                                    avatar = avatar,
                                    wallpaper = wallpaper,
                                    isOnline = isOnline,
                                    mainPhoneNumber = mainPhoneNumber,
                                    secondaryPhoneNumber = secondaryPhoneNumber,
                                    website = website,
                                    slogan = slogan,
                                    rating = rating,
                                    lastPresence = lastPresence,
                                    createdAt = createdAt,
                                    adsCount = adsCount,
                                    isMakingDeliveries = isMakingDeliveries,
                                    isRespondingFast = isRespondingFast,
                                    subscriptionId = subscriptionId,
                                    isBlocked = isBlocked,
                                    userUrl = userUrl,
                                    cityName = null
                                )
                                userDataResponseMutableDataSerializable.postValue(Pair(user,null))
                        } else {
                            // Reached only when the success body is null. If both bodies are null,
                            // nothing is posted.
                            if (error_response != null) {
                                val errorJsonObject = error_response.nextValue() as JSONObject
                                userDataResponseMutableDataSerializable.postValue(Pair(null,errorJsonObject.getString("message")))
                            }
                        }
                    }catch (e: Exception){
                        Log.d("DEV_LOG", "getUserById U23 e : $e")
                        userDataResponseMutableDataSerializable.postValue(Pair(null,"Вътрешна грешка [Код: U23]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U23")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "$userId")
                        // Token presence is recorded through isLoggedIn and isGuest rather than by
                        // reading the stored tokens.
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: userId $userId")
                        crashlytics.recordException(e)
                    }
                })
        }else {
            // In the guest branch the token pair is GUEST only if isGuest() is true. Otherwise the
            // request is sent with no token.
            crud.read(
                "/api/v3/users/" + "$userId"
                , if (guestTokenIO.isGuest()) Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()) else null
                , null
                , null
                , callback = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val responseJsonObject = success_response.nextValue() as JSONObject
                            val userJsonObject = responseJsonObject.getJSONObject("user")

                            val id = userJsonObject.getInt("id")
                            val name = userJsonObject.getString("name")
                            val premium = userJsonObject.getBoolean("premium")
                            val avatar = if (userJsonObject.isNull("avatar")) null else userJsonObject.getString("avatar")
                            val wallpaper = if (userJsonObject.isNull("wallpaper")) null else userJsonObject.getString("wallpaper")
                            val isOnline = userJsonObject.getBoolean("isOnline")
                            val mainPhoneNumber = if (userJsonObject.isNull("mainPhoneNumber")) null else userJsonObject.getString("mainPhoneNumber")
                            val secondaryPhoneNumber = if (userJsonObject.isNull("secondaryPhoneNumber")) null else userJsonObject.getString("secondaryPhoneNumber")
                            val website = if (userJsonObject.isNull("website")) null else userJsonObject.getString("website")
                            val slogan = if (userJsonObject.isNull("slogan")) null else userJsonObject.getString("slogan")
                            val rating = if (userJsonObject.isNull("rating")) null else userJsonObject.getInt("rating")
                            val lastPresence = if (userJsonObject.isNull("lastPresence")) null else userJsonObject.getString("lastPresence")
                            val createdAt = if (userJsonObject.isNull("createdAt")) null else userJsonObject.getString("createdAt")
                            val adsCount = userJsonObject.getInt("adsCount")
                            val isMakingDeliveries = userJsonObject.getBoolean("isMakingDeliveries")
                            val isRespondingFast = userJsonObject.getBoolean("isRespondingFast")
                            val subscriptionId = if (userJsonObject.isNull("subscriptionId")) null else userJsonObject.getInt("subscriptionId")
                            val isBlocked = userJsonObject.getBoolean("isBlocked")
                            val userUrl = userJsonObject.getString("userUrl")

                            // The parsing here duplicates the logged-in branch field for field. A
                            // change to either branch has to be made in both.
                            val user = UserDataSerializable(
                                id = id,
                                name = name,
                                premium = premium,
                                avatar = avatar,
                                wallpaper = wallpaper,
                                isOnline = isOnline,
                                mainPhoneNumber = mainPhoneNumber,
                                secondaryPhoneNumber = secondaryPhoneNumber,
                                website = website,
                                slogan = slogan,
                                rating = rating,
                                lastPresence = lastPresence,
                                createdAt = createdAt,
                                adsCount = adsCount,
                                isMakingDeliveries = isMakingDeliveries,
                                isRespondingFast = isRespondingFast,
                                subscriptionId = subscriptionId,
                                isBlocked = isBlocked,
                                userUrl = userUrl,
                                cityName = null
                            )
                            userDataResponseMutableDataSerializable.postValue(Pair(user,null))
                        } else {
                            if (error_response != null) {
                                val errorJsonObject = error_response.nextValue() as JSONObject
                                userDataResponseMutableDataSerializable.postValue(Pair(null,errorJsonObject.getString("message")))
                            }
                        }
                    }catch (e : Exception){
                        // Both branches report under the same code U23. The app_logged_user_token
                        // key shows which branch failed.
                        Log.d("DEV_LOG", "getUserById U23 e : $e")
                        userDataResponseMutableDataSerializable.postValue(Pair(null,"Вътрешна грешка [Код: U23]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U23")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "$userId")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: userId $userId")
                        crashlytics.recordException(e)
                    }
                })
        }
    }

    fun topStores(
        categoryId : Int? = null,
        page : Int? = null,
        query : String? = null
    ){
        // Only non-null arguments become query keys. topStores(categoryId = 5, query = "shoes")
        // sends {"category_id":5,"q":"shoes"}, and a call with no arguments sends an empty object.
        val queryParamsJsonObject = JSONObject()
        if (categoryId != null) queryParamsJsonObject.put("category_id", categoryId)
        if (page != null) queryParamsJsonObject.put("page", page)
        if (query != null) queryParamsJsonObject.put("q", query)

        // There are three branches by credentials: the USER token when logged in, else the GUEST
        // token when a guest token exists, else no token. The parsing inside each branch is the
        // same.
        if (loginTokenIO.isLoggedIn()) {
            crud.read(
                "/api/v3/users/" + "top_stores"
                , Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read())
                , null
                , queryParamsJsonObject
                , callback = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val responseJsonObject = success_response.nextValue() as JSONObject
                                val topStores = ArrayList<StoresListData>()
                                // The stores array is required. An empty array posts an empty
                                // list, not an error.
                                val topStoresJsonArray = responseJsonObject.getJSONArray("stores")
                                for (i in 0 until topStoresJsonArray.length()) {
                                    val item = topStoresJsonArray.get(i) as JSONObject
                                    // id, rating, createdAt and favouriteId may be JSON null.
                                    // name, adsCount, avatar and coverPic are required, and avatar
                                    // and coverPic are kept without URL building.
                                    val id = if (item.isNull("id")) null else item.getInt("id")
                                    val name = item.getString("name")
                                    val adsCount = item.getInt("adsCount")
                                    val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                    val avatar = item.getString("avatar")
                                    val coverPic = item.getString("coverPic")
                                    val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                    val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                    // StoresListData is built positionally, so this argument order
                                    // has to match its constructor.
                                    topStores.add(
                                        StoresListData(
                                            id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                        )
                                    )
                                }
                                // The whole page replaces the previous LiveData value.
                                topStoresResponseMutableData.postValue(Pair(topStores,null))
                        } else {
                            if (error_response != null) {
                                val errorJsonObject = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(
                                    Pair(
                                        null,
                                        errorJsonObject.getString("message")
                                    )
                                )
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey(
                            "request_slug",
                            "/api/v3/users/" + "top_stores"
                        )
                        crashlytics.setCustomKey(
                            "app_logged_user_token",
                            loginTokenIO.isLoggedIn()
                        )
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        // Both the raw arguments and the built query object are logged, to tell a
                        // bad input apart from a bad reply.
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }else if (guestTokenIO.isGuest()){
            // Guest branch. It is reached only when the user is not logged in and a guest token
            // exists.
            crud.read(
                "/api/v3/users/" + "top_stores"
                , Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read())
                , null
                , queryParamsJsonObject
                , callback = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val responseJsonObject = success_response.nextValue() as JSONObject
                                val topStores = ArrayList<StoresListData>()
                                val topStoresJsonArray = responseJsonObject.getJSONArray("stores")
                                for (i in 0 until topStoresJsonArray.length()) {
                                    val item = topStoresJsonArray.get(i) as JSONObject
                                    val id = if (item.isNull("id")) null else item.getInt("id")
                                    val name = item.getString("name")
                                    val adsCount = item.getInt("adsCount")
                                    val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                    val avatar = item.getString("avatar")
                                    val coverPic = item.getString("coverPic")
                                    val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                    val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                    topStores.add(
                                        StoresListData(
                                            id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                        )
                                    )
                                }
                                // Posts the same list shape as the logged-in branch, so observers
                                // need not know which credentials were used.
                                topStoresResponseMutableData.postValue(Pair(topStores,null))
                        } else {
                            if (error_response != null) {
                                val errorJsonObject = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(Pair(null,errorJsonObject.getString("message")))
                            }
                        }
                    }catch (e : Exception){
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }else{
            // Anonymous branch, sent without any token. The parsing matches the two branches
            // above.
            crud.read(
                "/api/v3/users/" + "top_stores"
                , null
                , null
                , queryParamsJsonObject
                , callback = { success_response, error_response ->
                    try {
                        if (success_response != null) {
                            val responseJsonObject = success_response.nextValue() as JSONObject
                            val topStores = ArrayList<StoresListData>()
                            val topStoresJsonArray = responseJsonObject.getJSONArray("stores")
                            for (i in 0 until topStoresJsonArray.length()) {
                                val item = topStoresJsonArray.get(i) as JSONObject
                                val id = if (item.isNull("id")) null else item.getInt("id")
                                val name = item.getString("name")
                                val adsCount = item.getInt("adsCount")
                                val rating = if (item.isNull("rating")) null else item.getInt("rating")
                                val avatar = item.getString("avatar")
                                val coverPic = item.getString("coverPic")
                                val createdAt = if (item.isNull("createdAt")) null else item.getString("createdAt")
                                val favouriteId = if (item.isNull("favouriteId")) null else item.getInt("favouriteId")
                                topStores.add(
                                    StoresListData(
                                        id, name, adsCount, rating,avatar,coverPic,createdAt,favouriteId
                                    )
                                )
                            }
                            topStoresResponseMutableData.postValue(Pair(topStores,null))
                        } else {
                            if (error_response != null) {
                                val errorJsonObject = error_response.nextValue() as JSONObject
                                topStoresResponseMutableData.postValue(
                                    Pair(
                                        null,
                                        errorJsonObject.getString("message")
                                    )
                                )
                            }
                        }
                    }catch (e : Exception){
                        // All three branches report under U24. The two token keys show which
                        // branch was taken.
                        Log.d("DEV_LOG", "topStores U24 e : $e")
                        topStoresResponseMutableData.postValue(Pair(null,"Вътрешна грешка [Код: U24]"))
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.setCustomKey("app_error_code", "U24")
                        crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores")
                        crashlytics.setCustomKey("app_logged_user_token", loginTokenIO.isLoggedIn())
                        crashlytics.setCustomKey("app_guest_user_token", guestTokenIO.isGuest())
                        crashlytics.log("Response success: $success_response")
                        crashlytics.log("Response error: $error_response")
                        crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                        crashlytics.log("Request queryParams: $queryParamsJsonObject")
                        crashlytics.recordException(e)
                    }
                })
        }
    }

    fun topStoresCount(
        categoryId : Int? = null,
        page : Int? = null,
        query : String? = null
    ){
        // It builds the same optional query keys as topStores, page included, so both calls can be
        // given the same arguments.
        val queryParamsJsonObject = JSONObject()
        if (categoryId != null) queryParamsJsonObject.put("category_id", categoryId)
        if (page != null) queryParamsJsonObject.put("page", page)
        if (query != null) queryParamsJsonObject.put("q", query)

        // Always sent without a token, whatever the login state.
        crud.read(
            "/api/v3/users/" + "top_stores_count"
            , null
            , null
            , queryParamsJsonObject
            , callback = { success_response, error_response ->
                try {
                    if (success_response != null) {
                        val responseJsonObject = success_response.nextValue() as JSONObject
                        // count must be an integer and category must be present. A JSON null
                        // category would come through as the text "null", because no isNull guard
                        // is used.
                        val count = responseJsonObject.getInt("count")
                        val category = responseJsonObject.getString("category")
                        topStoresCountResponseMutableData.postValue(Pair(Pair(count,category),null))
                    } else {
                        if (error_response != null) {
                            val errorJsonObject = error_response.nextValue() as JSONObject
                            // On error the inner pair is (null, null) and the message goes in the
                            // outer slot.
                            topStoresCountResponseMutableData.postValue(Pair(Pair(null,null),errorJsonObject.getString("message")))
                        }
                    }
                }catch (e : Exception){
                    Log.d("DEV_LOG", "topStoresCount U25 e : $e")
                    topStoresCountResponseMutableData.postValue(Pair(Pair(null,null),"Вътрешна грешка [Код: U25]"))
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("app_error_code", "U25")
                    crashlytics.setCustomKey("request_slug", "/api/v3/users/" + "top_stores_count")
                    crashlytics.log("Response success: $success_response")
                    crashlytics.log("Response error: $error_response")
                    crashlytics.log("Input Parameters: category $categoryId page $page query $query")
                    crashlytics.log("Request queryParams: $queryParamsJsonObject")
                    crashlytics.recordException(e)
                }
            })
    }

    // Loads the user's wallet history and static payment details and activates or deactivates
    // online status, each posting its result or error message to the matching LiveData.
    fun walletHistory(
        offset: Int,
        limit: Int,
    ) {
        // offset is sent only when positive and limit only when it differs from 20, while type is
        // always "income". walletHistory(0, 20) sends {"type":"income"}; walletHistory(40, 10)
        // sends offset 40, limit 10 and the type.
        val params = JSONObject()
        if (offset > 0) {
            params.put("offset", offset)
        }
        if (limit != 20) {
            params.put("limit", limit)
        }
        params.put("type", "income")

        // Sent to the v3_1_0 path with the user token when logged in. The params go in the query
        // slot.
        crud.read(
            "/api/v3_1_0/users/wallet/history",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            params,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    // Both lists start empty, so a null or missing "waiting" or "history" array
                    // gives an empty list rather than null.
                    val walletHistoryElementsWaiting = ArrayList<InvoiceHistoryWaitingData>()
                    val walletHistoryElements = ArrayList<InvoiceHistoryData>()

                    if (!jsonObject.isNull("waiting")) {
                        val jsonArrayWaitingElements = jsonObject.getJSONArray("waiting")

                        for (walletHistoryWaitingIndex in 0 until jsonArrayWaitingElements.length()) {
                            val jsonArrayWaitingElement =
                                jsonArrayWaitingElements.get(walletHistoryWaitingIndex) as JSONObject

                            // The label is compared exactly against three known texts. Any other
                            // value, including a case variant, maps to OTHER.
                            val invoiceHistoryWaitingLabelEnum =
                                when (jsonArrayWaitingElement.getString("label")) {
                                    "Банкомат" -> InvoiceHistoryWaitingLabelEnum.ATM
                                    "EasyPay" -> InvoiceHistoryWaitingLabelEnum.EASY_PAY
                                    "Банка" -> InvoiceHistoryWaitingLabelEnum.BANK
                                    else -> {
                                        InvoiceHistoryWaitingLabelEnum.OTHER
                                    }
                                }
                            // Pending entries are built positionally from label, creation date,
                            // expiration date, amount and code. All five keys are required.
                            walletHistoryElementsWaiting.add(
                                InvoiceHistoryWaitingData(
                                    invoiceHistoryWaitingLabelEnum,
                                    jsonArrayWaitingElement.getString("dateCreation"),
                                    jsonArrayWaitingElement.getString("dateExpiration"),
                                    jsonArrayWaitingElement.getDouble("amount"),
                                    jsonArrayWaitingElement.getString("code"),
                                ),
                            )
                        }
                    }

                    if (!jsonObject.isNull("history")) {
                        val jsonArrayElements = jsonObject.getJSONArray("history")

                        for (walletHistoryIndex in 0 until jsonArrayElements.length()) {
                            val jsonArrayElement = jsonArrayElements.get(walletHistoryIndex) as JSONObject

                            // Status matching is case-sensitive: "PAID" maps to PAID, but "paid"
                            // or an unknown word falls to OTHER.
                            val invoiceHistoryStatus =
                                when (jsonArrayElement.getString("status")) {
                                    "PAID" -> InvoiceHistoryStatusEnum.PAID
                                    "BOUGHT" -> InvoiceHistoryStatusEnum.BOUGHT
                                    "EXPIRED" -> InvoiceHistoryStatusEnum.EXPIRED
                                    "DENIED" -> InvoiceHistoryStatusEnum.DENIED
                                    "BONUS" -> InvoiceHistoryStatusEnum.BONUS
                                    "GIFT" -> InvoiceHistoryStatusEnum.GIFT
                                    "ERROR" -> InvoiceHistoryStatusEnum.ERROR
                                    else -> InvoiceHistoryStatusEnum.OTHER
                                }
                            // History entries take the status, label, date and amount, plus an
                            // invoice URL that stays null when the server sends JSON null.
                            walletHistoryElements.add(
                                InvoiceHistoryData(
                                    invoiceHistoryStatus,
                                    jsonArrayElement.getString("label"),
                                    jsonArrayElement.getString("date"),
                                    jsonArrayElement.getDouble("amount"),
                                    if (jsonArrayElement.isNull("invoiceUrl")) {
                                        null
                                    } else {
                                        jsonArrayElement.getString("invoiceUrl")
                                    },
                                ),
                            )
                        }
                    }

                    // The pair is (history, waiting), the reverse of the order in which the lists
                    // were parsed.
                    walletHistoryResponseMutableData.postValue(Pair(Pair(walletHistoryElements, walletHistoryElementsWaiting), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    walletHistoryResponseMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "walletHistory U28 e : $e")
                walletHistoryResponseMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U28]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U28")
                    setCustomKey("request_slug", "/api/v3_1_0/users/wallet/history")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    // The query params are logged, so a failing page can be identified by its
                    // offset and limit.
                    log("Request query params: $params")

                    recordException(e)
                }
            }
        }
    }
    fun staticPaymentInformation() {
        // Sent without any token and with no query. The payment details are the same for every
        // caller.
        crud.read(
            "/api/v3/users/wallet/static_payment_information",
            null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject
                    // All nine fields are required strings under "content". They are passed
                    // positionally to StaticPaymentInformationData in this order.
                    val jsonObjectContent = jsonObject.getJSONObject("content")

                    val staticPaymentInformation =
                        StaticPaymentInformationData(
                            jsonObjectContent.getString("easyPayTelephoneNumber"),
                            jsonObjectContent.getString("easyPayCashDeskWebsite"),
                            jsonObjectContent.getString("atmMerchantCode"),
                            jsonObjectContent.getString("atmPaymentManualWebsite"),
                            jsonObjectContent.getString("bankHolder"),
                            jsonObjectContent.getString("bankIBAN"),
                            jsonObjectContent.getString("bankBIC"),
                            jsonObjectContent.getString("bankName"),
                            jsonObjectContent.getString("bankReasonForPayment"),
                        )

                    walletStaticPaymentInformationMutableData.postValue(Pair(staticPaymentInformation, null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    walletStaticPaymentInformationMutableData.postValue(Pair(null, jsonObject.getString("message")))
                } else {
                    // Unlike the other handlers, a reply with neither body is turned into an
                    // exception. The observer then gets U29 instead of no update at all.
                    throw Exception("Unexpected empty response")
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "staticPaymentInformation U29 e : $e")
                walletStaticPaymentInformationMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U29]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U29")
                    setCustomKey("request_slug", "/api/v3/users/wallet/static_payment_information")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }
    fun activateOnlineStatus() {
        // An update with no body, sent with the user token when logged in. The reply's boolean
        // status is forwarded.
        crud.update(
            "/api/v3/users/online_status/activate",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    activateOnlineStatusMutableData.postValue(Pair(jsonObject.getBoolean("status"), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    activateOnlineStatusMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "activateOnlineStatus U30 e : $e")
                activateOnlineStatusMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U30]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U30")
                    setCustomKey("request_slug", "/api/v3/users/online_status/activate")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }
    fun deactivateOnlineStatus() {
        // Deactivation uses delete, while activation uses update. Both read the same boolean
        // "status" from the reply.
        crud.delete(
            "/api/v3/users/online_status/deactivate",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            null,
        ) { responseSuccessTokener, responseErrorTokener ->
            try {
                // Response success
                if (responseSuccessTokener != null) {
                    val jsonObject = responseSuccessTokener.nextValue() as JSONObject

                    deactivateOnlineStatusMutableData.postValue(Pair(jsonObject.getBoolean("status"), null))
                } else if (responseErrorTokener != null) {
                    val jsonObject = responseErrorTokener.nextValue() as JSONObject

                    deactivateOnlineStatusMutableData.postValue(Pair(null, jsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("ZENTO", "deactivateOnlineStatus U31 e : $e")
                deactivateOnlineStatusMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U31]"))

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("app_error_code", "U31")
                    setCustomKey("request_slug", "/api/v3/users/online_status/deactivate")
                    log("Response success: $responseSuccessTokener")
                    log("Response error: $responseErrorTokener")
                    recordException(e)
                }
            }
        }
    }

    // Calls that confirm or reactivate a user account and reconfirm an email, each posting its
    // result to a LiveData as (success message, error message).
    fun confirmChangeEmail(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_change_email"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // user_id and rand go in update's query slot with no token. The account is identified by
        // these two values alone.
        this.crud.update(url, null, null, queryParams, null) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    // The success pair carries the message and a null error, the same shape as the
                    // other confirmation calls.
                    confirmChangeEmailMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    confirmChangeEmailMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "confirmChangeEmail U32 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U32]")
                confirmChangeEmailMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U32")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/confirm_change_email"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                // The query params are logged with the failure, so the report shows which user_id
                // and rand were used.
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun confirmDeletion(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_deletion"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // Uses delete, with user_id and rand in the query slot and no token.
        this.crud.delete(url, null, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    confirmDeletionMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    confirmDeletionMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "confirmDeletion U33 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U33]")
                confirmDeletionMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U33")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/confirm_deletion")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun reactivate(email: String) {
        val url = "/api/v3/users/reactivate"
        val bodyParams = JSONObject()
        bodyParams.put("email", email)
        // The email goes in update's body slot with no token, since the account is not active
        // while this call is made.
        this.crud.update(url, null, null, null, bodyParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    reactivateMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    reactivateMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "reactivate U34 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U34]")
                reactivateMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U34")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/reactivate")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request body params: $bodyParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun confirmReactivation(userId: Int, rand: String) {
        val url = "/api/v3/users/confirm_reactivation"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        // Unlike the other confirmation calls, this one is a read. user_id and rand are sent as
        // query parameters, and the result goes to confirmReactivateMutableData.
        this.crud.read(url, null, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    confirmReactivateMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    confirmReactivateMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "confirmReactivation U35 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U35]")
                confirmReactivateMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U35")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/confirm_reactivation"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.log("Request query params: $queryParams")
                crashlytics.recordException(e)
            }
        }
    }

    fun reconfirmEmailChecker() {
        // The USER token is attached when logged in. The reply gives three required fields; a
        // missing one posts U36.
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        this.crud.read(
            "/api/v3/users/reconfirm_email_checker",
            userToken,
            null,
            null
        ) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val isPendingReconfirmedEmailObject = success.nextValue() as JSONObject
                    // The explicit type arguments make the pair match the field's Pair<Triple,
                    // String?> type, so postValue accepts it.
                    val data = Pair<Triple<Boolean, Boolean, String>, String?>(
                        Triple(
                            isPendingReconfirmedEmailObject.getBoolean("toDisplay"),
                            isPendingReconfirmedEmailObject.getBoolean("isDelayAllowed"),
                            isPendingReconfirmedEmailObject.getString("formattedDeadline")
                        ), null
                    )
                    reconfirmEmailCheckerMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    reconfirmEmailCheckerMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "reconfirmEmailChecker U36 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U36]")
                reconfirmEmailCheckerMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U36")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/reconfirm_email_checker"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }

    fun reconfirmEmail() {
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        // An update with no body or query. The server acts on the token's account, and the reply
        // message is forwarded.
        this.crud.update(
            "/api/v3/users/reconfirm_email",
            userToken,
            null,
            null,
            null
        ) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    reconfirmEmailMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    reconfirmEmailMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "reconfirmEmail U37 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U37]")
                reconfirmEmailMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U37")
                crashlytics.setCustomKey("request_slug", "/api/v3/users/reconfirm_email")
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }

    @Throws(JSONException::class)
    fun reconfirmEmailConfirmation(userId: Int, rand: String) {
        // Unlike confirmRegistration, this confirmation sends the user token when logged in in
        // addition to user_id and rand.
        val userToken =
            if (this.loginTokenIO.isLoggedIn()) Pair(
                CRUDTokenTypeEnum.USER,
                this.loginTokenIO.read()
            ) else null
        val url = "/api/v3/users/reconfirm_email_confirmation"
        val queryParams = JSONObject()
        queryParams.put("user_id", userId)
        queryParams.put("rand", rand)
        this.crud.read(url, userToken, null, queryParams) { success: JSONTokener?, error: JSONTokener? ->
            try {
                if (success != null) {
                    val data = Pair(
                        (success.nextValue() as JSONObject).getString("message"),
                        null
                    )
                    reconfirmEmailConfirmationMutableData.postValue(data)
                } else if (error != null) {
                    val data = Pair(
                        null,
                        (error.nextValue() as JSONObject).getString("message")
                    )
                    reconfirmEmailConfirmationMutableData.postValue(data)
                }
            } catch (e: Exception) {
                Log.d(
                    "ALDER",
                    "reconfirmEmailConfirmation U38 e : $e"
                )
                val data = Pair(null, "Вътрешна грешка [Код: U38]")
                reconfirmEmailConfirmationMutableData.postValue(data)
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("app_error_code", "U38")
                crashlytics.setCustomKey(
                    "request_slug",
                    "/api/v3/users/reconfirm_email_confirmation"
                )
                crashlytics.log("Response success: $success")
                crashlytics.log("Response error: $error")
                crashlytics.recordException(e)
            }
        }
    }

    fun allowEmailChangeChecker() {
        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        // A read with the user token when logged in, and no query.
        this.crud.read(
            "/api/v3/users/allow_email_change_checker",
            bearerToken, null, null
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    // status is required, while email may be JSON null and then becomes null. Both
                    // are wrapped as the inner pair.
                    this.allowEmailChangeMutableData.postValue(Pair(Pair(successJsonObject.getBoolean("status"), if (successJsonObject.isNull("email")) null else successJsonObject.getString("email")), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.allowEmailChangeMutableData.postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "allowEmailChangeChecker U39 e : $e")

                this.allowEmailChangeMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U39]"))

                // Each setCustomKey and log call fetches the Crashlytics instance again. This is
                // the same shared instance the apply blocks use elsewhere.
                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U39")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/allow_email_change_checker")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun cancelEmailChangeRequests() {
        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        // An update with no body or query, sent with the user token when logged in. Only the reply
        // message is forwarded.
        this.crud.update(
            "/api/v3/users/cancel_email_change_requests",
            bearerToken, null, null, null
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.cancelEmailChangeRequestsMutableData.postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.cancelEmailChangeRequestsMutableData.postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "cancelEmailChangeRequests U40 e : $e")

                this.cancelEmailChangeRequestsMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U40]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U40")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/cancel_email_change_requests")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * No bearer token is sent. The result goes to GenerateGuestUUIDCallback, which is given this
     * view model along with both trigger flags.
     */
    fun generateGuestUUID(
        isTriggeredByGenericLogic: Boolean = false,
        isTriggeredByBottomNavigationMenu: Boolean = false
    ) {
        // No response parsing happens in this class for this call. Results and errors are handled
        // in GenerateGuestUUIDCallback, and none of the three guest-UUID fields is posted directly
        // here.
        this.crud.read(
            "/api/v3/users/generate_guest_uuid",
            null, null, null,
            GenerateGuestUUIDCallback(
                isTriggeredByGenericLogic,
                this,
                isTriggeredByBottomNavigationMenu
            )
        )
    }

    public fun registerPushNotification(registrationId: String) {
        val bodyJsonObject = JSONObject()

        // The device is always subscribed to the same three channels, listed in a JSON array:
        // offer, message and notification.
        val bodyJsonObjectSubscriptions = JSONArray()
        bodyJsonObjectSubscriptions.put("offer")
        bodyJsonObjectSubscriptions.put("message")
        bodyJsonObjectSubscriptions.put("notification")

        bodyJsonObject.put("subscriptions", bodyJsonObjectSubscriptions)
        bodyJsonObject.put("registration_id", registrationId)
        // The carrier is fixed to "fcm". deregisterPushNotification sends the same value, so a
        // registration made here can be matched when it is removed.
        bodyJsonObject.put("carrier", "fcm")

        val bearerToken : Pair<CRUDTokenTypeEnum, String>? =
            if (this.loginTokenIO.isLoggedIn())
                Pair(
                    CRUDTokenTypeEnum.USER,
                    this.loginTokenIO.read()
                )
            else
                null
        // A create call with the body in its fifth argument and the user token when logged in.
        this.crud.create(
            "/api/v3/users/notifications/register_push_notification",
            bearerToken, null, null, bodyJsonObject
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.registerPushNotificationMutableData.postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.registerPushNotificationMutableData.postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "registerPushNotification U43 e : $e")

                this.registerPushNotificationMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U43]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U43")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3/users/notifications/register_push_notification")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                // The body is logged in full, registration id included, to show what was being
                // registered.
                FirebaseCrashlytics.getInstance().log("Request body params: $bodyJsonObject")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    public fun deregisterPushNotification(registrationId: String) {
        // The registration id and carrier go as query parameters, matching the values
        // registerPushNotification sent in its body.
        val queryParamsJsonObject = JSONObject()
        queryParamsJsonObject.put("registration_id", registrationId)
        queryParamsJsonObject.put("carrier", "fcm")

        // Sent to the v3_1_0 path without any token, so deregistration does not depend on the user
        // still being logged in.
        this.crud.delete(
            "/api/v3_1_0/users/notifications/deregister_push_notification",
            null, null, queryParamsJsonObject
        ) { success, error ->
            try {
                if (success != null) {
                    val successJsonObject = success.nextValue() as JSONObject
                    this.deregisterPushNotificationMutableData.postValue(Pair(successJsonObject.getString("message"), null))
                } else if (error != null) {
                    val errorJsonObject = error.nextValue() as JSONObject
                    this.deregisterPushNotificationMutableData.postValue(Pair(null, errorJsonObject.getString("message")))
                }
            } catch (e: Exception) {
                Log.d("DEVTAG", "deregisterPushNotification U44 e : $e")

                this.deregisterPushNotificationMutableData.postValue(Pair(null, "Вътрешна грешка [Код: U44]"))

                FirebaseCrashlytics.getInstance().setCustomKey("app_error_code", "U44")
                FirebaseCrashlytics.getInstance().setCustomKey("request_slug", "/api/v3_1_0/users/notifications/deregister_push_notification")

                FirebaseCrashlytics.getInstance().log("Response success: $success")
                FirebaseCrashlytics.getInstance().log("Response error: $error")

                // The query params are logged with the failure to identify the registration being
                // removed.
                FirebaseCrashlytics.getInstance().log("Request query params: $queryParamsJsonObject")

                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

}
