/*
 * Sends user traits and named events to the tracking service, always for the email given at
 * construction. Each call builds a request body, switches to the IO dispatcher, awaits the POST
 * there and logs any failure instead of rethrowing it. A failed send therefore does not reach the
 * caller.
 */
package io.solmetia.core.util.pipz

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PipzRepository(private val email: String,
                     private val service: PipzService) {

    companion object {
        //MY FINANCES
        const val MY_FINANCES_MENU_CLICK = "my finances menu click"
        const val ACCESSED_MY_FINANCES = "accessed my finances"

        //ACTIONS
        const val REQUESTED_NEW_BANK_SLIP = "requested new bank slip"
        const val COPIED_BARCODE = "copied barcode"
        const val RESENT_EMAIL = "complete resend email"
    }

    /**
     * The flag becomes a single "My Finances" trait, so true sends {"My Finances": "Enabled"} and
     * false sends "Disabled".
     */
    suspend fun identifyMyFinances(enabled: Boolean) {
        val status = if (enabled) "Enabled" else "Disabled"
        val traits = hashMapOf<String, Any>("My Finances" to status)

        val identify = PipzIdentify(traits, email, type = "identify")
        try {
            withContext(Dispatchers.IO) {
                service.identify(identify).await()
            }
        } catch (e: Throwable) {
            // The log line carries the exception message, or the exception's string form when the
            // message is null, tagged with the class's simple name.
            Log.e(PipzRepository::class.simpleName, e.message ?: e.toString())
        }
    }

    suspend fun logEvent(event: String) {
        val pipEvent = PipzEvent(event, email)
        try {
            withContext(Dispatchers.IO) {
                service.sendEvent(pipEvent).await()
            }
        } catch (e: Throwable) {
            Log.e(PipzRepository::class.simpleName, e.message ?: e.toString())
        }
    }
}
