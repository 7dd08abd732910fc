/*
 * Pairs a non-null user id with nullable old and new passwords.
 */
package br.welvora.app.rest.entities

data class UserPasswordJson(var userId: String, var oldPassword: String?, var newPassword: String?)
