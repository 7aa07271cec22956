/*
 * Signs the user out on the device and restarts the app at MainActivity. A returned guest token is
 * written first, then the login token and current user files are deleted. The second part of the
 * pair is never read.
 */
package com.evvito.bazar.view.settings

import android.content.Intent
import android.view.View

import com.evvito.bazar.repository.storage.CurrentUserIO
import com.evvito.bazar.repository.storage.GuestTokenIO
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.view.main.MainActivity

class SignOutAction(private val view : View) : (Pair<String?,String?>) -> Unit {

    override fun invoke(pair: Pair<String?,String?>) {
        if (pair.first != null) {
            GuestTokenIO(view.context.filesDir).write(pair.first!!)
        }

        LoginTokenIO(view.context.filesDir).delete()
        CurrentUserIO(view.context.filesDir).delete()

        val intent = Intent(view.context, MainActivity::class.java)
        // These flags start MainActivity in a new task and clear the existing one, so back
        // navigation cannot reach screens from before sign-out.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        view.context.startActivity(intent)
    }
}
