/*
 * Caches location lists as JSON files, one per region or city id, with a single shared file for
 * any other type.
 */
package com.evvito.bazar.repository.storage

import com.evvito.bazar.entity.LocationSerializable
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LocationsIO(filesDir: File, type: String?, id: Int?) {

    /**
     * E.g. type "city" with id 4 uses "locations-city-4", while a null type uses "locations".
     */
    private val file = File(filesDir, if (type == "region" || type == "city") "locations-$type-$id" else "locations")

    /**
     * Throws if the file is missing, so callers check exists first.
     */
    fun read(): List<LocationSerializable> {
        val json = file.readText()
        return Json.decodeFromString(json)
    }

    fun write(list: List<LocationSerializable>){
        val json = Json.encodeToString(list)
        file.writeText(json)
    }

    fun exists(): Boolean {
        return file.exists() && file.readText().isNotEmpty()
    }
}
