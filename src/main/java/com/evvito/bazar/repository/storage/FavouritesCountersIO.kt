/*
 * Caches favourite counters as JSON with a one-hour lifetime. exists() checks freshness and
 * deletes a stale file, and it test-decodes the content through read(). A decode failure is
 * reported to Crashlytics with code O18 and the file is kept.
 */
package com.evvito.bazar.repository.storage

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.entity.favourites.FavouritesCountersSerializable
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FavouritesCountersIO (
    filesDir: File,
) {
    private val file = File(filesDir, "favourites-counters")

    /**
     * An empty file gives null, but a missing file throws FileNotFoundException and bad JSON
     * throws SerializationException.
     */
    fun read(): FavouritesCountersSerializable? {
        val fileContent = file.readText()

        return if (fileContent.isNotEmpty()) {
            Json.decodeFromString(fileContent)
        } else {
            null
        }
    }

    fun write(data: FavouritesCountersSerializable) {
        file.writeText(Json.encodeToString(data))
    }

    fun exists(): Boolean {
        try {
            if (file.exists()) {
                val fileContent = file.readText()

                if (fileContent.isNotEmpty()) {
                    // check if saved file is older than 1 hour
                    val oneHourAgoCal = Calendar.getInstance()
                    // Example: at 11:30 the cutoff is 10:30, so a file modified at 10:00 is
                    // deleted and exists() returns false.
                    oneHourAgoCal.add(Calendar.HOUR_OF_DAY, -1)
                    val lastModified = Date(file.lastModified())
                    if (lastModified.before(oneHourAgoCal.time)) {
                        delete()
                        return false
                    }

                    // The decoded value is discarded; the call only proves the content parses and
                    // throws into the catch below if it does not.
                    read()

                    return file.exists()
                }
            }
        } catch (exception: SerializationException) {
            Log.d("BOYKO", "FavouritesCountersIO O18 e : ${exception}")

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O18")
            // The file is read again to attach its raw text as a custom key for the report.
            crashlytics.setCustomKey("file_content", "file.readText() : ${file.readText()}")
            crashlytics.recordException(exception)
        }
        return false
    }

    fun delete() = file.delete()
}
