package br.welvora.app.rest.entities

/**
 * A user completing the sign-up from an e-mailed link (SignUpService). hashPassword is the SHA-1
 * of the chosen password; pictureName is the name the picture upload returned.
 */
data class UserRegisterJson(
        var email: String = "",
        var firstName: String? = null,
        var lastName: String? = null,
        var hashPassword: String? = null,
        var pictureName: String? = null
)
