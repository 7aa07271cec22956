/*
 * Stores the ad upsert form's user data as one JSON file, encoded and decoded with
 * kotlinx.serialization.
 */
package com.evvito.bazar.repository.storage

import com.evvito.bazar.entity.adUpsert.AdUpsertFormUserDataSerializable
import java.io.File
import java.io.FileNotFoundException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AdUpsertFormUserDataIO (
    filesDir: File,
) {
    private val file = File(filesDir, "ad-upsert-form-user-data")

    /**
     * Only a missing file yields null; malformed JSON raises SerializationException to the caller.
     */
    fun read(): AdUpsertFormUserDataSerializable? {
        return try {
            Json.decodeFromString(file.readText())
        } catch (exception: FileNotFoundException) {
            null
        }
    }

    /**
     * writeText replaces the whole file, so only the latest form data is kept.
     */
    fun write(data: AdUpsertFormUserDataSerializable) {
        file.writeText(Json.encodeToString(data))
    }
}
