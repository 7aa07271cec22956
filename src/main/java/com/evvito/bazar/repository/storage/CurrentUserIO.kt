/*
 * Persists the current user as JSON and treats it as valid for one day. exists() checks that the
 * file is present, non-empty, decodable and recent, and deletes it when it is stale. read()
 * reports decoding failures to Crashlytics with code O25 and returns null.
 */
package com.evvito.bazar.repository.storage

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.CurrentUserSerializable
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CurrentUserIO (
    filesDir: File,
) {
    private val file = File(filesDir, "current-user-data")

    /**
     * A missing file is not caught here, so FileNotFoundException reaches the caller; only
     * SerializationException turns into null.
     */
    fun read(): CurrentUserSerializable? {
        try {
            return Json.decodeFromString(file.readText())
        } catch (exception: SerializationException) {
            Log.d("BOYKO", "CurrentUserIO O25 e : ${exception}")

            // The raw content is re-read so the crash report can include what failed to parse.
            val fileContent = file.readText()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O25")
            crashlytics.log("file_content: ${fileContent}")
            crashlytics.recordException(exception)

            return null
        }
    }

    fun write(currentUserSerializable: CurrentUserSerializable) {
        file.writeText(Json.encodeToString(currentUserSerializable))
    }

    fun exists(): Boolean {
        if (file.exists()) {
            val fileContent = file.readText()
            if (fileContent.isNotEmpty()) {
                // A failed decode reports to Crashlytics through read() and then falls through to
                // false without deleting the file.
                if (read() != null) {
                    // check if saved file is older than 1 day
                    val oneDayAgoCal = Calendar.getInstance()
                    // Example: a file written 30 hours ago is before the 24-hour cutoff, so it is
                    // deleted and false is returned.
                    oneDayAgoCal.add(Calendar.DAY_OF_YEAR, -1)
                    val lastModified = Date(file.lastModified())
                    if (lastModified.before(oneDayAgoCal.time)) {
                        delete()
                        return false
                    }

                    // The file was just confirmed present, so this returns true.
                    return file.exists()
                }
            }
        }
        return false
    }

    fun delete() = file.delete()
}
