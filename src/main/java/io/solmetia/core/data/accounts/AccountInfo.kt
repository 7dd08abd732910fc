/*
 * Bundles an account summary, a property and two payment flags, read from JSON and passed as a
 * Parcelable. Its properties are read-only, so the Parcel constructor must pass every value to the
 * primary constructor in the order writeToParcel writes them.
 */
package io.solmetia.core.data.accounts

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AccountInfo(val account: AccountSummary? = null,
                       val property: PublicUserPropertyJson? = null,
                       val paymentEnabled: Boolean = false,
                       val recurringChargesDisplayable: Boolean = false
) : Parcelable {
    /**
     * Each nested object is read with its own class's loader. A null that writeParcelable wrote
     * comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(AccountSummary::class.java.classLoader),
            parcel.readParcelable(PublicUserPropertyJson::class.java.classLoader),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(account, flags)
        parcel.writeParcelable(property, flags)
        // The flags are written as 1 or 0 bytes, which the constructor turns back into Booleans by
        // testing for nonzero.
        parcel.writeByte(if (paymentEnabled) 1 else 0)
        parcel.writeByte(if (recurringChargesDisplayable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountInfo> {
        override fun createFromParcel(parcel: Parcel): AccountInfo {
            return AccountInfo(parcel)
        }

        override fun newArray(size: Int): Array<AccountInfo?> {
            return arrayOfNulls(size)
        }
    }
}
