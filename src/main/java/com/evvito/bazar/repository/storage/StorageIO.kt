/*
 * Wraps typed reads and writes on one private preferences file named after the package. Each call
 * looks the preferences up again through the stored context, so no editor or cached instance is
 * shared between calls. Getters return the given value when the key is absent, and setters persist
 * asynchronously.
 */
package com.evvito.bazar.repository.storage

import android.content.Context

class StorageIO(context: Context) {

    private val fileName = "com.evvito.bazar"
    private val currentContext = context

    /**
     * The second argument is the default, returned when the key is absent; a key stored with
     * another type makes the underlying getter throw.
     */
    fun getSharedPreferencesString(key: String, value: String): String? {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, value)
    }

    fun getSharedPreferencesBoolean(key: String, value: Boolean): Boolean {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, value)
    }

    fun getSharedPreferencesLong(key: String, value: Long): Long {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, value)
    }

    fun getSharedPreferencesStringSet(key: String, value: HashSet<String>): Set<String>? {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, value)
    }

    fun getSharedPreferencesInt(key: String, value: Int): Int {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, value)
    }

    /**
     * apply returns at once and writes to disk in the background, so a reader in the same process
     * sees the new value immediately.
     */
    fun editSharedPreferencesString(key: String, value: String) {
        currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .putString(key, value)
            .apply()
    }
    fun editSharedPreferencesBoolean(key: String, value: Boolean) {
        currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(key, value)
            .apply()
    }
    fun editSharedPreferencesLong(key: String, value: Long) {
        currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .putLong(key, value)
            .apply()
    }

    fun editSharedPreferencesStringSet(key: String, value: Set<String>) {
        currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(key, value)
            .apply()
    }
    fun editSharedPreferencesInt(key: String, value: Int) {
        currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .putInt(key, value)
            .apply()
    }

    /**
     * Unlike the setters, this removal uses commit, which writes synchronously and returns whether
     * the write succeeded.
     */
    fun deleteSinglePref(key: String): Boolean {
        return currentContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .remove(key)
            .commit()
    }
}
