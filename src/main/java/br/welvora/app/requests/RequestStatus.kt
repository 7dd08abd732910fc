/*
 * Pairs each request status with its wire code, a fixed Portuguese label, a string resource and an
 * optional icon drawable, and can turn a wire code back into its status.
 */
package br.welvora.app.requests

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import br.welvora.app.R

enum class RequestStatus (val technicalName: String,
                          val displayName: String,
                          @StringRes
                          val tranlatedDisplayName: Int,
                          @DrawableRes
                          val icon: Int?) {
    OPEN("open", "Aberto", R.string.trustee_discussion_status_open,
            R.drawable.ic_requests_open),
    INPROCESS("inprocess", "Em andamento", R.string.trustee_discussion_status_inprocess,
            R.drawable.ic_requests_in_process),
    CLOSED("closed", "Resolvido", R.string.trustee_discussion_status_closed,
            R.drawable.ic_requests_closed);

    companion object {
        /**
         * Matches the code exactly, case included, against technicalName of each constant in
         * declaration order; for example "closed" gives CLOSED, while "Closed" matches nothing and
         * throws IllegalArgumentException.
         */
        fun fromValue(statusCode: String): RequestStatus =
                RequestStatus.values().firstOrNull { it.technicalName == statusCode }
                        ?: throw IllegalArgumentException("Invalid Status type code: $statusCode")

    }
}
