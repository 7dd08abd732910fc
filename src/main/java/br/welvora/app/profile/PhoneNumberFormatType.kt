/*
 * Enumerates the two phone number format types, PT_BR and EN_US.
 */
package br.welvora.app.profile

enum class PhoneNumberFormatType {
    PT_BR,
    EN_US
}
