/*
 * Keeps the guest UUID in a private file; a missing or empty file means not a guest, and then read
 * returns an empty string.
 */
package com.evvito.bazar.repository.storage

import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

class GuestTokenIO(filesDir: File) {
    private val file = File(filesDir, "guest-token")

    fun read() = if (file.exists()) file.readText() else ""

    fun write(uuid: String) = file.writeText(uuid)

    fun isGuest() = file.exists() && file.readText().isNotEmpty()

    fun delete() = file.delete()
}
