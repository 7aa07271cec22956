/*
 * Caches the category tree as JSON with a one-day lifetime. write() stores it; readAttempt()
 * returns it only if the file exists, is non-empty, is fresh and decodes. Otherwise it returns
 * null and deletes the file when it was stale or undecodable.
 */
package com.evvito.bazar.repository.storage

import android.util.Log
import com.evvito.bazar.entity.CategoryTreeSerializable
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CategoryTreeIO (
    filesDir: File,
) {
    private val file = File(filesDir, "category-tree")

    fun write(categorySerializable: CategoryTreeSerializable) {
        file.writeText(Json.encodeToString(categorySerializable))
    }

    /**
     * The caught exception covers only decoding; an IOException from reading still propagates.
     */
    fun readAttempt(): CategoryTreeSerializable? {

        try {
            if (file.exists()) {
                val fileContent = file.readText()
                if (fileContent.isNotEmpty()) {

                    // check if saved file is older than 1 day
                    val oneDayAgoCal = Calendar.getInstance()
                    // Example: at 12:00 today the cutoff is 12:00 yesterday, so a file last
                    // modified at 11:00 yesterday counts as stale and is deleted.
                    oneDayAgoCal.add(Calendar.DAY_OF_YEAR, -1)
                    val lastModified = Date(file.lastModified())
                    if (lastModified.before(oneDayAgoCal.time)) {
                        delete()
                        return null
                    }

                    // read() loads the file a second time; the first read above only served the
                    // emptiness check.
                    return read()
                }
            }
        } catch (exception: SerializationException) {
            Log.d("BOYKO", "CategoryTreeIO readAttempt failure e : ${exception}")
            delete()
            return null
        }
        return null
    }

    private fun read() = Json.decodeFromString<CategoryTreeSerializable>(file.readText())

    fun delete() = file.delete()
}
