/*
 * Caches JSON arrays as strings, by key, in the private "HomeComponents" preferences; saves and
 * deletes are applied asynchronously.
 */
package com.evvito.bazar.repository.storage

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class HomeComponentsIO(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("HomeComponents", Context.MODE_PRIVATE)

    fun saveJsonArray(key: String, jsonArray: JSONArray) {
        val jsonString = jsonArray.toString()
        val editor = sharedPreferences.edit()
        editor.putString(key, jsonString)
        editor.apply()
    }

    /**
     * Returns null both for a missing key and for a stored string that no longer parses as a JSON
     * array.
     */
    fun getJsonArray(key: String): JSONArray? {
        val jsonString = sharedPreferences.getString(key, null)
        return jsonString?.let {
            try {
                JSONArray(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun deleteJsonArray(key: String) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

}
