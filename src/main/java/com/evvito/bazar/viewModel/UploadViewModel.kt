/*
 * Sends one local file as the multipart part named "file" to one of five upload endpoints through
 * CRUD.createMultipartFormData. The server's answer comes back through one MutableLiveData per
 * endpoint. Each method picks an auth pair from the stored tokens and passes a callback that
 * parses the JSON reply, posting Pair(result, null) on success or Pair(null, message) on a server
 * error. Parse failures post a fixed internal error code, UPLD01 to UPLD05, and record a non-fatal
 * Crashlytics exception with the request path and the raw responses. postValue is used everywhere,
 * so results can be delivered from whatever thread runs the callback.
 */
package com.evvito.bazar.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.fuel.core.FileDataPart
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CRUDTokenTypeEnum
import com.evvito.bazar.repository.remote.CRUD
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The Context is used only during construction, to build CRUD and to give both token stores the
 * app's filesDir. The view model itself keeps no property referring to it.
 */
class UploadViewModel(context: Context) : ViewModel() {
    private val crud = CRUD(context)
    /**
     * isLoggedIn is checked on every call rather than cached, so a login or logout between uploads
     * changes the auth pair of the next request.
     */
    private val loginTokenIO = LoginTokenIO(context.filesDir)
    /**
     * Read only by uploadContactsFile, the one upload that falls back to a guest token.
     */
    private val guestTokenIO = GuestTokenIO(context.filesDir)

    /**
     * Filled by upload with Pair(server file name, null), or with Pair(null, message) on a server
     * error or a parse failure.
     */
    val uploadResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    /**
     * The success value pairs the server's name with the caller's fileName. For example, a reply
     * {"name":"x1.pdf"} for fileName "report.pdf" posts Pair(Pair("x1.pdf", "report.pdf"), null).
     */
    val uploadMessageResponseMutableData = MutableLiveData<Pair<Pair<String, String>?, String?>>()
    /**
     * Same shape as the message-file data, filled by uploadContactsFile.
     */
    val uploadContactsResponseMutableData = MutableLiveData<Pair<Pair<String, String>?, String?>>()
    /**
     * The avatar and cover data use the same (name, error) shape as uploadResponseMutableData.
     */
    val uploadAvatarResponseMutableData = MutableLiveData<Pair<String?, String?>>()
    val uploadCoverResponseMutableData = MutableLiveData<Pair<String?, String?>>()

    /**
     * Uploads a publication image. When no user is logged in, the auth argument is null rather
     * than a guest token pair.
     */
    fun upload(file: File, fileName: String) {
        crud.createMultipartFormData("/api/v3/upload/publication_image",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            listOf(FileDataPart(file, "file", fileName)),
            null,
            { success: JSONTokener?, error: JSONTokener? ->
                try {
                    when {
                        success != null -> {
                            val successObject = success.nextValue() as JSONObject

                            // Unlike the other four methods, this one checks isNull first. A reply
                            // whose "name" is absent or JSON null posts nothing, so observers get
                            // no update instead of an error.
                            if (!successObject.isNull("name")) {
                                uploadResponseMutableData.postValue(Pair(successObject.getString("name"), null))
                            }
                        }

                        error != null -> {
                            val errorObject = error.nextValue() as JSONObject

                            // In the same way, an error body without a usable "message" is dropped
                            // quietly instead of reaching the catch block.
                            if (!errorObject.isNull("message")) {
                                uploadResponseMutableData.postValue(Pair(null, errorObject.getString("message")))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Because both keys are checked with isNull first, a failure here usually
                    // comes from the cast to JSONObject or from malformed JSON in nextValue.
                    Log.d("DEVLOG", "upload UPLD01 e : " + e)
                    uploadResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД UPLD01]"))

                    FirebaseCrashlytics.getInstance().also { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "UPLD01")
                        crashlytics.setCustomKey("request_slug", "/api/v3/upload/publication_image")
                        // file_name and the logged File identify which upload failed, alongside
                        // the endpoint in request_slug.
                        crashlytics.setCustomKey("file_name", fileName)
                        crashlytics.log("Response success: $success")
                        crashlytics.log("Response error: $error")
                        crashlytics.log("Request files: $file")
                        crashlytics.recordException(e)
                    }
                }
            })
    }

    /**
     * Uploads a message attachment. Like upload, it sends a null auth pair when no user is logged
     * in.
     */
    fun uploadMessageFile(file: File, fileName: String) {
        crud.createMultipartFormData("/api/v3/upload/message_file",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            listOf(FileDataPart(file, "file", fileName)),
            null,
            { success: JSONTokener?, error: JSONTokener? ->
                try {
                    when {
                        success != null -> {
                            // getString throws when "name" is missing. That sends control to the
                            // catch block, which posts the UPLD02 message instead of a partial
                            // result.
                            val successObject = success.nextValue() as JSONObject
                            uploadMessageResponseMutableData.postValue(
                                Pair(
                                    Pair(successObject.getString("name"), fileName),
                                    null
                                )
                            )
                        }

                        error != null -> {
                            val errorObject = error.nextValue() as JSONObject
                            uploadMessageResponseMutableData.postValue(
                                Pair(
                                    null,
                                    errorObject.getString("message")
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "uploadMessageFile UPLD02 e : " + e)
                    uploadMessageResponseMutableData.postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД UPLD02]"
                        )
                    )

                    FirebaseCrashlytics.getInstance().also { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "UPLD02")
                        crashlytics.setCustomKey("request_slug", "/api/v3/upload/message_file")
                        crashlytics.setCustomKey("file_name", fileName)
                        crashlytics.log("Response success: $success")
                        crashlytics.log("Response error: $error")
                        crashlytics.log("Request files: $file")
                        crashlytics.recordException(e)
                    }
                }
            })
    }

    /**
     * Sends the stored login token when a user is logged in, and otherwise the token from
     * guestTokenIO with the GUEST type.
     */
    fun uploadContactsFile(file: File, fileName: String) {
        crud.createMultipartFormData("/api/v3/upload/contacts_file",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else Pair(CRUDTokenTypeEnum.GUEST, guestTokenIO.read()),
            null,
            listOf(FileDataPart(file, "file", fileName)),
            null,
            { success: JSONTokener?, error: JSONTokener? ->
                try {
                    when {
                        success != null -> {
                            val successObject = success.nextValue() as JSONObject
                            uploadContactsResponseMutableData.postValue(
                                Pair(
                                    Pair(successObject.getString("name"), fileName), null
                                )
                            )
                        }

                        // An error body without "message" throws and is reported as UPLD03 instead
                        // of being dropped.
                        error != null -> {
                            val errorObject = error.nextValue() as JSONObject
                            uploadContactsResponseMutableData.postValue(
                                Pair(
                                    null,
                                    errorObject.getString("message")
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "uploadContactsFile UPLD03 e : " + e)
                    uploadContactsResponseMutableData.postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД UPLD03]"
                        )
                    )

                    FirebaseCrashlytics.getInstance().also { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "UPLD03")
                        crashlytics.setCustomKey("request_slug", "/api/v3/upload/contacts_file")
                        crashlytics.setCustomKey("file_name", fileName)
                        crashlytics.log("Response success: $success")
                        crashlytics.log("Response error: $error")
                        crashlytics.log("Request files: $file")
                        crashlytics.recordException(e)
                    }
                }
            })
    }

    /**
     * Uploads a profile avatar with the multipart filename fixed to "file". There is no fileName
     * parameter, so unlike the first three methods no file_name key is set in Crashlytics.
     */
    fun uploadAvatar(file: File) {
        crud.createMultipartFormData("/api/v3/upload/profile_avatar",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            listOf(FileDataPart(file, "file", "file")),
            null,
            { success: JSONTokener?, error: JSONTokener? ->
                try {
                    when {
                        success != null -> {
                            // getString throws when "name" is absent, so such a reply posts the
                            // UPLD04 message rather than a null name.
                            val successObject = success.nextValue() as JSONObject
                            uploadAvatarResponseMutableData.postValue(
                                Pair(
                                    successObject.getString("name"),
                                    null
                                )
                            )
                        }

                        error != null -> {
                            val errorObject = error.nextValue() as JSONObject
                            uploadAvatarResponseMutableData.postValue(
                                Pair(
                                    null,
                                    errorObject.getString("message")
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "uploadAvatar UPLD04 e : " + e)
                    uploadAvatarResponseMutableData.postValue(
                        Pair(
                            null,
                            "Вътрешна грешка [КОД UPLD04]"
                        )
                    )

                    FirebaseCrashlytics.getInstance().also { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "UPLD04")
                        crashlytics.setCustomKey("request_slug", "/api/v3/upload/profile_avatar")
                        crashlytics.log("Response success: $success")
                        crashlytics.log("Response error: $error")
                        crashlytics.log("Request files: $file")
                        crashlytics.recordException(e)
                    }
                }
            })
    }

    /**
     * Same flow as uploadAvatar, differing only in the endpoint, the target LiveData and the
     * UPLD05 code.
     */
    fun uploadCover(file: File) {
        crud.createMultipartFormData("/api/v3/upload/profile_cover",
            if (loginTokenIO.isLoggedIn()) Pair(CRUDTokenTypeEnum.USER, loginTokenIO.read()) else null,
            null,
            listOf(FileDataPart(file, "file", "file")),
            null,
            { success: JSONTokener?, error: JSONTokener? ->
                try {
                    when {
                        success != null -> {
                            // A success reply without "name" throws here and ends up as Pair(null,
                            // "…[КОД UPLD05]") on uploadCoverResponseMutableData.
                            val successObject = success.nextValue() as JSONObject
                            uploadCoverResponseMutableData.postValue(
                                Pair(
                                    successObject.getString("name"),
                                    null
                                )
                            )
                        }

                        error != null -> {
                            val errorObject = error.nextValue() as JSONObject
                            uploadCoverResponseMutableData.postValue(
                                Pair(
                                    null,
                                    errorObject.getString("message")
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.d("DEVLOG", "uploadCover UPLD05 e : " + e)
                    uploadCoverResponseMutableData.postValue(Pair(null, "Вътрешна грешка [КОД UPLD05]"))

                    FirebaseCrashlytics.getInstance().also { crashlytics ->
                        crashlytics.setCustomKey("app_error_code", "UPLD05")
                        // request_slug repeats the path passed to createMultipartFormData, so the
                        // report names the endpoint that failed.
                        crashlytics.setCustomKey("request_slug", "/api/v3/upload/profile_cover")
                        crashlytics.log("Response success: $success")
                        crashlytics.log("Response error: $error")
                        crashlytics.log("Request files: $file")
                        crashlytics.recordException(e)
                    }
                }
            })
    }
}
