/*
 * Keeps the login token in a private file; a missing or empty file means logged out, and then read
 * returns an empty string.
 */
package com.evvito.bazar.repository.storage

import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

class LoginTokenIO(filesDir: File) {
    private val file = File(filesDir, "login-token")

    fun read() = if (file.exists()) file.readText() else ""

    fun write(token: String) = file.writeText(token)

    fun isLoggedIn() = file.exists() && file.readText().isNotEmpty()

    fun delete() = file.delete()
}
