/*
 * Holds a user's names, document numbers, phones and vehicles; every field may be null.
 */
package br.welvora.app.rest.entities

import io.solmetia.core.data.PhoneJson
import io.solmetia.core.data.VehicleJson

data class UserBasicInfoJson(var firstName: String?, var lastName: String?, var documentNumber: String?, var billingDocument: String?, var phones: List<PhoneJson>?, var vehicles: List<VehicleJson>?)
