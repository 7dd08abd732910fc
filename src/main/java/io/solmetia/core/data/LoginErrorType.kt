/*
 * Lists the kinds of login error, including NONE and UNKNOWN.
 */
package io.solmetia.core.data

enum class LoginErrorType {
	NONE,
	USER_NOT_FOUND,
	WRONG_PASSWORD,
	UNSUPPORTED_VERSION,
	NO_CONDOS,
	INTEGRATION,
	UNKNOWN
}
