package br.welvora.app.util.login

import android.content.Context
import android.content.Intent
import br.welvora.app.notification.RegistrationIntentService
import br.welvora.app.notification.RegistrationIntentService_
import br.welvora.app.workspace.WorkspaceActivity
import io.solmetia.core.data.UserContext
import java.util.regex.Pattern

object LoginUtils {

    val VALID_EMAIL_ADDRESS_REGEX: Pattern =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE)

    /**
     * Registers this device's push token for the current user's e-mail. Without a user e-mail
     * nothing is started.
     */
    fun registerForNotifications(context: Context, userContext: UserContext) {
        userContext.currentUser?.email?.let { email ->
            val intent = Intent(context, RegistrationIntentService_::class.java)
            intent.putExtra(RegistrationIntentService.USER_EMAIL, email)
            context.startService(intent)
        }
    }

    /**
     * Keeps the session the caller has just set up, as a password log-in does, and opens the
     * workspace as the only screen of a new task.
     */
    fun goToWorkspace(context: Context) {
        UserContext.get(context).save(context)
        val intent = Intent(context, WorkspaceActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }
}
