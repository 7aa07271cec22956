/*
 * Keeps two JSON caches, one for the current bazaar and one for the next, selected by a boolean
 * that defaults to current. exists() treats a file as valid for ten minutes and deletes it once it
 * is older. Neither read() nor exists() catches decode errors.
 */
package com.evvito.bazar.repository.storage

import com.evvito.bazar.entity.fridayBazaar.FridayBazaarSerializable
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FridayBazaarIO (
    filesDir: File,
) {
    private val currentFridayBazaarFile = File(filesDir, "current-friday-bazaar")
    private val nextFridayBazaarFile = File(filesDir, "next-friday-bazaar")

    /**
     * A missing file or invalid JSON throws, so callers need a prior exists() check.
     */
    fun read(isCurrentFridayBazaar: Boolean = true): FridayBazaarSerializable {

        return Json.decodeFromString(
            if (isCurrentFridayBazaar) {
                currentFridayBazaarFile
            } else {
                nextFridayBazaarFile
            }.readText()
        )
    }

    /**
     * The flag comes first with a default, so callers writing to the next bazaar must name the
     * data argument.
     */
    fun write(isCurrentFridayBazaar: Boolean = true, data: FridayBazaarSerializable) {

        if (isCurrentFridayBazaar) {
            currentFridayBazaarFile
        } else {
            nextFridayBazaarFile
        }.writeText(Json.encodeToString(data))

    }

    /**
     * Only presence, emptiness and age are checked, so a fresh file with broken JSON still counts
     * as existing.
     */
    fun exists(isCurrentFridayBazaar: Boolean = true): Boolean {
        val file = if (isCurrentFridayBazaar) {
            currentFridayBazaarFile
        } else {
            nextFridayBazaarFile
        }

        if (file.exists()) {
            val fileContent = file.readText()
            if (fileContent.isNotEmpty()) {
                // check if saved file is older than 10 minutes
                val tenMinutesAgoCal = Calendar.getInstance()
                // Example: checked at 12:11 the cutoff is 12:01, so a file written at 12:00 is
                // deleted.
                tenMinutesAgoCal.add(Calendar.MINUTE, -10)
                val lastModified = Date(file.lastModified())
                if (lastModified.before(tenMinutesAgoCal.time)) {
                    delete(isCurrentFridayBazaar)
                    return false
                }

                return file.exists()
            }
        }
        return false
    }

    /**
     * Returns File.delete()'s result, which is false when the chosen file was absent.
     */
    fun delete(isCurrentFridayBazaar: Boolean = true) =
        if (isCurrentFridayBazaar) {
            currentFridayBazaarFile
        } else {
            nextFridayBazaarFile
        }.delete()
}
