/*
 * Gives each role an id and a permissionOf list of role ids; every list holds the role's own id
 * and SUPER.
 */
package io.solmetia.core.data

enum class RoleEnum(private val roleId: String, private val permissionOf: ArrayList<String>) {
    SUPER("SUPER", arrayListOf("SUPER")),
    TRUSTEE("TRUSTEE", arrayListOf("TRUSTEE", "SUPER")),
    ADMIN("ADMIN", arrayListOf("ADMIN", "TRUSTEE", "SUPER")),
    LOBBYMAN("LOBBYMAN", arrayListOf("LOBBYMAN", "TRUSTEE", "SUPER")),
    OWNER("OWNER", arrayListOf("OWNER", "SUPER"));

    fun roleId(): String = roleId

    /**
     * Hands out the shared list itself, not a copy.
     */
    fun permissionOf(): ArrayList<String> = permissionOf
}
