/*
 * Holds an account's transactions over a from–to date range, decoded from JSON and passed between
 * Android components as a Parcelable. Fields are written and read back in one fixed order:
 * account, from, to, then transactions.
 */
package io.solmetia.core.data.accounts

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class AccountLedger() : Parcelable {
    var account: AccountInfo? = null
    var from: Date? = null
    var to: Date? = null
    var transactions: MutableList<TransactionJson>? = null

    constructor(parcel: Parcel) : this() {
        account = parcel.readParcelable(AccountInfo::class.java.classLoader)
        // Dates go through Java serialization. A null date is written and read back as null, and
        // the nullable cast accepts that null.
        from = parcel.readSerializable() as Date?
        to = parcel.readSerializable() as Date?
        transactions = parcel.createTypedArrayList(TransactionJson.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(account, flags)
        parcel.writeSerializable(from)
        parcel.writeSerializable(to)
        parcel.writeTypedList(transactions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountLedger> {
        override fun createFromParcel(parcel: Parcel): AccountLedger {
            return AccountLedger(parcel)
        }

        override fun newArray(size: Int): Array<AccountLedger?> {
            return arrayOfNulls(size)
        }
    }
}
